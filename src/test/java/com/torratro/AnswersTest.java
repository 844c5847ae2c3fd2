/*
 * Drives the answers screen and the user questions screen under Robolectric. Each test signs a
 * user in and seeds server data through call() with name/value pairs. It then opens a screen with
 * an Intent and waits until the asynchronous load brings the adapter to the expected count.
 * Assertions build row views straight from the adapter and work dialogs and toasts through the
 * shadows. Server state is checked by calling the list scripts again.
 */
package com.torratro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.gson.Gson;
import com.torratro.api.model.Question;
import com.torratro.api.model.User;
import com.torratro.cache.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answers screen, its menus, sharing, links and a user's questions. */
public class AnswersTest extends ServerTestBase {

    /** Борис (5) asks question 1; Вера (6) answers it (2), then Галя (7) does (3). */
    private Question seed() throws Exception {
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Где купить хлеб?");
        call("/question_answer.php", "uid", "6", "name", "Вера", "qid", "1", "text", "В булочной");
        call("/question_answer.php", "uid", "7", "name", "Галя", "qid", "1", "text", "На рынке");
        // The tests rely on these being question 1 and answers 2 and 3, and take the first element
        // of the question array.
        return new Gson().fromJson(call("/question.php", "qid", "1"), Question[].class)[0];
    }

    private AnswersListScreenActivity open(Question question) throws Exception {
        final AnswersListScreenActivity screen = Robolectric.buildActivity(AnswersListScreenActivity.class,
                new Intent().putExtra("question", question)).setup().get();
        // Three rows are expected: the question at position 0, then its two answers.
        waitFor(() -> rows(screen) == 3);
        return screen;
    }

    private static int rows(Activity screen) {
        return ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Passing a null convertView builds a fresh view, so any position can be read even if it
        // is not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.question_item_text)).getText().toString();
    }

    @Test
    public void answersAreShownMarkedReadAndReloadedAfterAdding() throws Exception {
        signIn(5, "Борис", false, false);
        Question question = seed();
        // With answersCount 0, the first fill stores count 0 and read 0 for question 1. The later
        // read count of 2 therefore shows that opening the screen marked both answers read.
        question.answersCount = 0L;
        DBHelper.initialRefreshAllQuestions(Collections.singletonList(question));

        AnswersListScreenActivity screen = open(question);

        assertEquals("Борис Где купить хлеб?", text(row(screen, 0)));
        assertEquals("Вера В булочной", text(row(screen, 1)));
        assertEquals("Галя На рынке", text(row(screen, 2)));
        assertEquals(2, DBHelper.getAllQuestions().get(0).read);

        // The question row's add button starts the add-answer screen with the question id and the
        // answer count the screen was given, 0 from the edited Question.
        row(screen, 0).findViewById(R.id.question_add_button).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddAnswerScreenActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getLongExtra("questionID", 0));
        assertEquals(0, add.getLongExtra("answersCount", -1));

        // A fourth answer is posted directly, so the RESULT_OK from the add screen must make the
        // list reload to four rows.
        call("/question_answer.php", "uid", "5", "name", "Борис", "qid", "1", "text", "Спасибо");
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> rows(screen) == 4);
    }

    @Test
    public void answerMenuRepliesComplainsCopiesAndRemovesOwn() throws Exception {
        signIn(6, "Вера", false, false);
        AnswersListScreenActivity screen = open(seed());

        // Position 2 is user 7's answer, seen by user 6, so the menu offers three items: reply,
        // complain and copy.
        screen.onItemClick(null, null, 2, 0);
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Reply prefills the new answer with the author's name followed by a comma and a space.
        assertEquals("Галя, ", shadowOf(screen).getNextStartedActivity().getStringExtra("initialText"));

        screen.onItemClick(null, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Complaining asks for confirmation; after the positive button the answer's text must
        // appear in the moderation queue.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.complain_send_to_moderate), ShadowToast.getTextOfLatestToast());
        assertTrue(call("/moderations_list.php").contains("\"text\":\"На рынке\""));

        screen.onItemClick(null, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("На рынке", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Position 1 is the signed-in user's own answer, which adds a fourth item, remove.
        // Confirming it drops the list to two rows and deletes the answer on the server.
        screen.onItemClick(null, null, 1, 0);
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(screen) == 2);
        assertFalse(call("/answers_list.php", "qid", "1").contains("В булочной"));
    }

    @Test
    public void onlyModeratorsLongPressToDelete() throws Exception {
        signIn(6, "Вера", false, false);
        Question question = seed();
        // Without moderator rights, a long press opens no dialog.
        open(question).onItemLongClick(null, null, 1, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signIn(MODERATOR_ID, "Модератор", true, false);
        // User 7 complains about answer 2, so it is in the queue before the moderator removes it.
        call("/answer_dislike.php", "uid", "7", "aid", "2", "text", "В булочной");
        final AnswersListScreenActivity screen = open(question);
        // A real touch sequence is used so the list's own long-press handling runs; exactly one
        // dialog must open.
        longPress((ListView) screen.findViewById(android.R.id.list), 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.moderator), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(screen) == 2);
        assertEquals("Галя На рынке", text(row(screen, 1)));
        assertEquals(app.getString(R.string.answer_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(call("/answers_list.php", "qid", "1").contains("В булочной"));
        assertEquals("[]", call("/moderations_list.php"));
        // After the removal, user 7, whose id the complaint carried, has 1 point and every other
        // listed user has 0.
        for (User user : new Gson().fromJson(call("/top_users.php"), User[].class)) {
            assertEquals(user.userName, user.userID == 7 ? "1" : "0", user.userPoints);
        }
    }

    /** Holds a finger on the list's row as long as a long press takes, then lifts it. */
    private static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only visible positions have child views, so the child index is the position minus the
        // first visible one. The touch lands three quarters across and halfway down the row.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = child.getWidth() * 3 / 4f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the long-press timeout between down and up lets the long-press callback
        // fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shareSendsTheQuestionsWebLink() throws Exception {
        signIn(6, "Вера", false, false);
        AnswersListScreenActivity screen = open(seed());

        shadowOf(screen).clickMenuItem(R.id.action_share);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the question's page on the web host with its qid, and the subject is
        // the question text.
        assertEquals("http://www.qa-portal.example/answers.php?qid=1", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Где купить хлеб?", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void linkOpensItsQuestionAndIsIndexed() throws Exception {
        signIn(6, "Вера", false, false);
        seed();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.qa-portal.example/answers.php?qid=1"));
        // An intent filter must route this web link to the answers screen.
        assertEquals(AnswersListScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<AnswersListScreenActivity> controller =
                Robolectric.buildActivity(AnswersListScreenActivity.class, link).setup();
        final AnswersListScreenActivity screen = controller.get();
        waitFor(() -> rows(screen) == 3);
        assertEquals("Борис Где купить хлеб?", text(row(screen, 0)));

        // Stopping, clearing the recorded views and restarting checks two things: each start
        // records the page as an android-app URI, and each stop removes it.
        controller.pause().stop();
        AppIndex.AppIndexApi.viewing.clear();
        controller.restart();
        assertEquals(Collections.singletonList("android-app://com.torratro/http/www.qa-portal.example/answers.php?qid=1"),
                AppIndex.AppIndexApi.viewing);
        controller.stop();
        assertTrue(AppIndex.AppIndexApi.viewing.isEmpty());

        // A link without qid still opens with one row, and share and add-answer then start
        // nothing.
        Intent noNumber = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.qa-portal.example/answers.php"));
        AnswersListScreenActivity empty = Robolectric.buildActivity(AnswersListScreenActivity.class, noNumber).setup().get();
        assertEquals(1, rows(empty));
        shadowOf(empty).clickMenuItem(R.id.action_share);
        row(empty, 0).findViewById(R.id.question_add_button).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void avatarOpensTheUsersQuestions() throws Exception {
        signIn(5, "Борис", false, false);
        AnswersListScreenActivity answers = open(seed());
        // User 6 asks a question, which should be the only one on their questions screen.
        call("/question_ask.php", "uid", "6", "name", "Вера", "text", "Который час?");

        // Position 1 is user 6's answer; its avatar opens that user's questions with uid 6.
        row(answers, 1).findViewById(R.id.question_item_avatar).performClick();
        Intent intent = shadowOf(answers).getNextStartedActivity();
        assertEquals(6, intent.getLongExtra("uid", 0));
        final UserQuestionsListScreenActivity screen =
                Robolectric.buildActivity(UserQuestionsListScreenActivity.class, intent).setup().get();
        waitFor(() -> rows(screen) == 1);
        assertEquals("Вера", screen.getSupportActionBar().getTitle());
        assertEquals("Вера Который час?", text(row(screen, 0)));

        screen.onItemClick(null, null, 0, 0);
        Question opened = (Question) shadowOf(screen).getNextStartedActivity().getSerializableExtra("question");
        assertEquals("Который час?", opened.getText());
    }
}
