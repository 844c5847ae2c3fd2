package com.torratro.cache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.torratro.api.model.Question;

import java.util.List;

/**
 * Local read marks: for each question, its answer count and how many of them were read.
 * QuestionModel rows are the user's own questions, AnswerModel rows the questions they answered.
 */
public class DBHelper {

    public static void readQuestion(long qid, long count) {
        read(QuestionModel.class, qid, count);
    }

    public static void readAnswer(long qid, long count) {
        read(AnswerModel.class, qid, count);
    }

    public static boolean isQuestionsNotExist() {
        return getAllQuestions().isEmpty();
    }

    public static boolean isAnswersNotExist() {
        return getAllAnswers().isEmpty();
    }

    public static List<QuestionModel> getAllQuestions() {
        return new Select().from(QuestionModel.class).execute();
    }

    public static List<AnswerModel> getAllAnswers() {
        return new Select().from(AnswerModel.class).execute();
    }

    /** First fill: every question counts as read. */
    public static void initialRefreshAllQuestions(List<Question> questions) {
        refresh(QuestionModel.class, questions, true);
    }

    /** Later loads: counts follow the server, read counts stay. */
    public static void refreshAllQuestions(List<Question> questions) {
        refresh(QuestionModel.class, questions, false);
    }

    public static void initialRefreshAllAnswers(List<Question> questions) {
        refresh(AnswerModel.class, questions, true);
    }

    public static void refreshAllAnswer(List<Question> questions) {
        refresh(AnswerModel.class, questions, false);
    }

    /** Only a question already in the cache is marked; others wait for the next refresh. */
    private static void read(Class<? extends QuestionModel> type, long qid, long count) {
        QuestionModel model = find(type, qid);
        if (model != null) {
            model.count = count;
            model.read = count;
            model.save();
        }
    }

    /** A question new to the cache starts read on the first fill and unread later. */
    private static void refresh(Class<? extends QuestionModel> type, List<Question> questions, boolean markRead) {
        try {
            ActiveAndroid.beginTransaction();
            for (Question question : questions) {
                long count = question.answersCount == null ? 0 : question.answersCount;
                QuestionModel model = find(type, question.questionID);
                if (model == null) {
                    model = type.newInstance();
                    model.qid = question.questionID;
                    model.read = markRead ? count : 0;
                }
                model.count = count;
                model.read = Math.min(model.read, count);
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static <T extends QuestionModel> T find(Class<T> type, long qid) {
        return new Select().from(type).where("qid = ?", qid).executeSingle();
    }
}
