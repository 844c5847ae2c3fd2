/*
 * Retrofit turns each annotated method into a server call: the annotation gives the verb and
 * script path, POST parameters become form fields and GET parameters query parameters. Results
 * arrive asynchronously through the Callback, either as the raw Response for actions or as
 * Gson-parsed lists for reads.
 */
package com.torratro.api;

import com.torratro.api.model.Answer;
import com.torratro.api.model.Moderation;
import com.torratro.api.model.Question;
import com.torratro.api.model.Registration;
import com.torratro.api.model.User;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Calls of the app's API server. Ask and answer reply "OK", or "PRE" when the text is held back.
 */
public interface API {

    @FormUrlEncoded
    @POST("/question_ask.php")
    void questionAsk(@Field("uid") Long userID, @Field("name") String name, @Field("text") String text,
                     Callback<Response> callback);

    @FormUrlEncoded
    @POST("/question_answer.php")
    void questionAnswer(@Field("uid") Long userID, @Field("name") String name, @Field("qid") long questionID,
                        @Field("text") String text, Callback<Response> callback);

    /**
     * Even a single question comes back as a list; callers take its first element.
     */
    @GET("/question.php")
    void question(@Query("qid") Long questionID, Callback<List<Question>> callback);

    @GET("/answers_list.php")
    void answersList(@Query("qid") long questionID, Callback<List<Answer>> callback);

    /**
     * offset and limit page through a user's items; userAnswersList also yields Question objects,
     * those the user answered.
     */
    @GET("/user_questions.php")
    void userQuestionsList(@Query("offset") int offset, @Query("limit") int limit, @Query("uid") long userID,
                           Callback<List<Question>> callback);

    @GET("/user_answers.php")
    void userAnswersList(@Query("offset") int offset, @Query("limit") int limit, @Query("uid") long userID,
                         Callback<List<Question>> callback);

    @GET("/top_users.php")
    void topUsers(Callback<List<User>> callback);

    /**
     * Files a complaint about an answer; afterwards its text appears in moderationsList.
     */
    @FormUrlEncoded
    @POST("/answer_dislike.php")
    void dislikeAnswer(@Field("uid") Long authorID, @Field("aid") long answerID, @Field("text") String text,
                       Callback<Response> callback);

    @FormUrlEncoded
    @POST("/answer_remove.php")
    void moderateAnswer(@Field("aid") long answerID, @Field("qid") long questionID, @Field("uid") Long userID,
                        Callback<Response> callback);

    @GET("/moderations_list.php")
    void moderationsList(Callback<List<Moderation>> callback);

    /**
     * action carries the verdict on queue entry modID for answer answerID.
     */
    @FormUrlEncoded
    @POST("/moderate.php")
    void moderate(@Field("uid") Long userID, @Field("aid") long answerID, @Field("mid") long modID,
                  @Field("action") int action, Callback<Response> callback);

    /**
     * Replies with a Registration list holding the stored name and avatar.
     */
    @FormUrlEncoded
    @POST("/user_name_update.php")
    void userNameUpdate(@Field("uid") Long userID, @Field("name") String name,
                        Callback<List<Registration>> callback);
}
