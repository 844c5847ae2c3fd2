package com.torratro;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratro.api.model.Question;
import com.torratro.api.model.User;
import com.torratro.ui.layout.UserLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top users and the moderation queue. */
public class TopAndModerationTest extends ServerTestBase {

    /**
     * Joins the texts of the given views in a row with single spaces, in id order.
     */
    private static String texts(View row, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) row.findViewById(id)).getText()).append(' ');
        return text.toString().trim();
    }

    @Test
    public void topUsersRankHighlightAndCentreTheCurrentUser() throws Exception {
        call("/question_ask.php", "uid", "1", "name", "Автор", "text", "Вопрос");
        call("/question_answer.php", "uid", "2", "name", "Игрок2", "qid", "1", "text", "Ответ");
        // User 2 answers once more here, for 2 answers in all; users 3 to 40 answer once each, so
        // 40 users are ranked, with the asker at 0.
        for (int uid = 2; uid <= 40; uid++) {
            call("/question_answer.php", "uid", String.valueOf(uid), "name", "Игрок" + uid, "qid", "1", "text", "Ответ");
        }
        signIn(21, "Игрок21", false, false);
        final TopUsersScreenActivity screen = Robolectric.buildActivity(TopUsersScreenActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The list fills asynchronously; one more second of looper time lets it scroll to the
        // current user.
        waitFor(() -> list.getAdapter().getCount() == 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int[] ids = {R.id.user_position, R.id.user_name, R.id.user_points};
        assertEquals("#1 Игрок2 2 answers", texts(list.getAdapter().getView(0, null, list), ids));
        // Игрок21 is ranked #20, at adapter position 19.
        assertEquals("#20 Игрок21 1 answer", texts(list.getAdapter().getView(19, null, list), ids));
        assertEquals("#40 Автор 0 answers", texts(list.getAdapter().getView(39, null, list), ids));
        View current = list.getChildAt(19 - list.getFirstVisiblePosition());
        // Only the signed-in user's row is tinted; the top visible row stays transparent.
        assertEquals(Color.parseColor("#c0e8f6"), ((ColorDrawable) current.findViewById(R.id.root).getBackground()).getColor());
        View other = list.getChildAt(0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) other.findViewById(R.id.root).getBackground()).getColor());
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The list has scrolled so that the current row's centre sits within one row height of the
        // list's centre.
        assertEquals(list.getHeight() / 2, current.getTop() + current.getHeight() / 2, current.getHeight());

        UserLayout row = new UserLayout(app);
        User user = new User();
        user.userPoints = "много";
        // Points that are not a number show as "?".
        row.initData(user, null, 0);
        assertEquals("?", ((TextView) row.findViewById(R.id.user_points)).getText().toString());
    }

    @Test
    public void moderatorsVoteToRetainAndRemoveQueuedAnswers() throws Exception {
        server.stop();
        server = new ApiServer(0, MODERATOR_ID, 901L, 902L);
        System.setProperty("torratro.api.url", server.getUrl());
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Где купить хлеб?");
        call("/question_answer.php", "uid", "6", "name", "Вера", "qid", "1", "text", "В булочной");
        call("/question_answer.php", "uid", "7", "name", "", "qid", "1", "text", "Купи у меня");
        // Each dislike puts that answer in the queue; the answers get ids 2 and 3, as the later
        // calls use.
        call("/answer_dislike.php", "uid", "6", "aid", "2", "text", "В булочной");
        call("/answer_dislike.php", "uid", "7", "aid", "3", "text", "Купи у меня");

        signIn(MODERATOR_ID, "Модератор", true, false);
        final ModerationListScreenActivity screen =
                Robolectric.buildActivity(ModerationListScreenActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.moderation_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        int[] ids = {R.id.question_item_text, R.id.question_item_count};
        // Each queued row shows the author name and text, then retain and remove votes, both at 0.
        assertEquals("Вера В булочной 0 оставить / 0 удалить", texts(list.getAdapter().getView(0, null, list), ids));
        assertEquals("Купи у меня 0 оставить / 0 удалить", texts(list.getAdapter().getView(1, null, list), ids));

        screen.onItemClick(list, null, 0, 0);
        assertEquals(app.getString(R.string.answer_from) + " Вера",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Item 0 of the row dialog opens the answer list of the answer's question.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnswersListScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Где купить хлеб?", ((Question) opened.getSerializableExtra("question")).getText());

        screen.onItemClick(list, null, 0, 0);
        // Item 1 votes to retain, so the row's count goes to 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> texts(list.getAdapter().getView(0, null, list), ids).endsWith("1 оставить / 0 удалить"));
        assertThrows(IOException.class, () -> call("/moderate.php", "uid", "900", "aid", "2", "mid", "4", "action", "2"));
        // A retain vote from 901 adds to 900's, and the answer stays listed.
        call("/moderate.php", "uid", "901", "aid", "2", "mid", "4", "action", "1");
        assertTrue(call("/answers_list.php", "qid", "1").contains("В булочной"));

        screen.onItemClick(list, null, 1, 0);
        // An answer posted with an empty name is titled with without_name.
        assertEquals(app.getString(R.string.answer_from) + " " + app.getString(R.string.without_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 asks for confirmation before the remove vote is sent.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The retained answer has left the queue; the other now shows one remove vote.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Купи у меня 0 оставить / 1 удалить", texts(list.getAdapter().getView(0, null, list), ids));
        assertTrue(call("/answers_list.php", "qid", "1").contains("Купи у меня"));
        call("/moderate.php", "uid", "902", "aid", "3", "mid", "5", "action", "2");
        // A second remove vote, from 902, takes the answer off the question and empties the queue.
        assertFalse(call("/answers_list.php", "qid", "1").contains("Купи у меня"));
        assertEquals("[]", call("/moderations_list.php"));
    }

    @Test
    public void bannedUserSeesNoQueue() throws Exception {
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Вопрос");
        call("/question_answer.php", "uid", "6", "name", "Вера", "qid", "1", "text", "Ответ");
        call("/answer_dislike.php", "uid", "6", "aid", "2", "text", "Ответ");
        // Signed in as banned, the user gets an empty list even though the queue holds an answer.
        signIn(8, "Гриша", false, true);
        ModerationListScreenActivity screen = Robolectric.buildActivity(ModerationListScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ListView) screen.findViewById(R.id.moderation_list)).getAdapter().getCount());
    }
}
