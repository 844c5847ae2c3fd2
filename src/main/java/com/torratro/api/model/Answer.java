/*
 * Gson-filled answer row; getUserID boxes the long userID into a Long to match the API's Long uid
 * parameters.
 */
package com.torratro.api.model;

public class Answer {

    public long answerID;
    public long questionID;
    public long userID;
    public String userName;
    public String avatarURL;
    public String text;

    public long getAnswerID() {
        return answerID;
    }

    public long getQuestionID() {
        return questionID;
    }

    public Long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getText() {
        return text;
    }
}
