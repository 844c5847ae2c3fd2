package com.torratro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask a question, answer a question. */
public class ComposeTest extends ServerTestBase {

    /**
     * Builds the screen through setup, so it is created and resumed with the given intent; the
     * bound also admits AddAnswerScreenActivity, which reuses this helper.
     */
    private AddQuestionScreenActivity open(Class<? extends AddQuestionScreenActivity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The question and answer screens keep their text in the same body field, so one id serves
     * both.
     */
    private void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.screen_add_question_body)).setText(text);
    }

    private String questions(long uid) throws Exception {
        return call("/user_questions.php", "offset", "0", "limit", "-1", "uid", String.valueOf(uid));
    }

    @Test
    public void askQuestionCountsSendsAndReturnsIt() throws Exception {
        signIn(3, "Анна", false, false);
        final AddQuestionScreenActivity screen = open(AddQuestionScreenActivity.class, new Intent());
        type(screen, "Как выучить Java?");
        // With this 17-character text in the body, the counter shows 238.
        assertEquals("238", ((TextView) screen.findViewById(R.id.screen_add_question_count)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_done);
        // The send completes later, so the looper runs until the screen closes before its result
        // is read.
        waitFor(() -> screen.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Как выучить Java?", shadowOf(screen).getResultIntent().getStringExtra("questionText"));
        assertTrue(questions(3).contains("\"text\":\"Как выучить Java?\""));
        assertTrue(questions(3).contains("\"userName\":\"Анна\""));
    }

    @Test
    public void askRepliesEmptyPreAndFailure() throws Exception {
        signIn(3, "Анна", false, false);
        final AddQuestionScreenActivity screen = open(AddQuestionScreenActivity.class, new Intent());

        // Empty text sends nothing.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Done on an empty body opens no dialog at all, so nothing is sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A failed call offers a retry; Yes sends again, now to a server that answers.
        server.stop();
        type(screen, "Вопрос");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // The progress dialog seen right after the tap is kept, so the wait below can tell when
        // the retry dialog replaces it.
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_dont_send), shadowOf(retry).getTitle().toString());
        startServer();
        press(retry, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A user whose answer a moderator removed is held back: "PRE" shows the warning, OK closes
        // the screen without a result.
        holdBack(3);
        // A second screen is needed because the first one has already finished.
        final AddQuestionScreenActivity again = open(AddQuestionScreenActivity.class, new Intent());
        type(again, "Ещё вопрос");
        shadowOf(again).clickMenuItem(R.id.action_done);
        final AlertDialog sending = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sending);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.adv_ban_body), shadowOf(warning).getMessage().toString());
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertFalse(questions(3).contains("Ещё вопрос"));
    }

    @Test
    public void answerQuestionGoesUnderIt() throws Exception {
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Где купить хлеб?");
        signIn(3, "Анна", false, false);
        Intent intent = new Intent().putExtra("questionID", 1L).putExtra("answersCount", 0L)
                .putExtra("initialText", "Борис, ");
        final AddQuestionScreenActivity screen = open(AddAnswerScreenActivity.class, intent);

        EditText body = (EditText) screen.findViewById(R.id.screen_add_question_body);
        assertEquals(app.getString(R.string.add_answer), screen.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.enter_answer), body.getHint().toString());
        assertEquals("Борис, ", body.getText().toString());
        // The cursor is placed after the prefilled text: "Борис, " is 7 characters long, so the
        // selection starts at 7.
        assertEquals(7, body.getSelectionStart());

        type(screen, "Борис, в булочной");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        waitFor(() -> screen.isFinishing());

        // The answer screen returns its text under answerText rather than questionText.
        assertEquals("Борис, в булочной", shadowOf(screen).getResultIntent().getStringExtra("answerText"));
        String answers = call("/answers_list.php", "qid", "1");
        assertTrue(answers.contains("\"text\":\"Борис, в булочной\""));
        assertTrue(answers.contains("\"userID\":3"));
    }

    /** Makes the user's answer, then has the moderator remove it. */
    private void holdBack(long uid) throws Exception {
        call("/question_ask.php", "uid", "50", "name", "Вера", "text", "Чей вопрос?");
        // The greedy pattern cuts the reply down to the digits after questionID, the id of user
        // 50's only question.
        String qid = call("/user_questions.php", "offset", "0", "limit", "1", "uid", "50").replaceAll(".*\"questionID\":(\\d+).*", "$1");
        call("/question_answer.php", "uid", String.valueOf(uid), "name", "Анна", "qid", qid, "text", "Реклама");
        String aid = call("/answers_list.php", "qid", qid).replaceAll(".*\"answerID\":(\\d+).*", "$1");
        call("/answer_remove.php", "aid", aid, "qid", qid, "uid", String.valueOf(MODERATOR_ID));
    }
}
