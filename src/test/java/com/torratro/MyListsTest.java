package com.torratro;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratro.api.model.Question;
import com.torratro.cache.DBHelper;
import com.torratro.cache.QuestionModel;
import com.torratro.util.CurrentUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My questions and my answers, with unread counts kept in the local database. */
public class MyListsTest extends ServerTestBase {

    /** Each row as "text | count". */
    private static String rows(Activity screen) {
        // Rows are built through the adapter rather than taken from visible children, so the text
        // does not depend on scrolling.
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.question_item_text)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.question_item_count)).getText()).append('\n');
        }
        return rows.toString();
    }

    private static void pullToRefresh(Activity screen) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // Starts a refresh the way a swipe gesture would, by calling the layout's private listener
        // through reflection.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private void answer(String uid, String qid, String text) throws Exception {
        // The answerer's name is derived from the uid, for example Гость6.
        call("/question_answer.php", "uid", uid, "name", "Гость" + uid, "qid", qid, "text", text);
    }

    @Test
    public void myQuestionsKeepUnreadCountsSortAndMarkRead() throws Exception {
        signIn(5, "Борис", false, false);
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Первый");
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Второй");
        answer("6", "1", "Ответ");
        final MyQuestionsListScreenActivity screen =
                Robolectric.buildActivity(MyQuestionsListScreenActivity.class).setup().get();
        // The first load treats every answer as read, so the rows carry no "(+n)".
        waitFor(() -> rows(screen).equals("Борис Второй | 0 answers\nБорис Первый | 1 answer\n"));

        answer("6", "2", "Раз");
        answer("7", "2", "Два");
        answer("7", "1", "Три");
        pullToRefresh(screen);
        // Второй went from 0 to 2 answers (+2) and Первый from 1 to 2 (+1); the read counts stay 0
        // and 1.
        waitFor(() -> rows(screen).equals("Борис Второй | 2 answers (+2)\nБорис Первый | 2 answers (+1)\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refresh indicator has turned off once the load ends.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        answer("6", "1", "Четыре");
        answer("7", "1", "Пять");
        shadowOf(screen).clickMenuItem(R.id.action_sort_by_unread);
        // The sort reloads: Первый now has 4 answers against 1 read (+3), so it goes ahead of
        // Второй's +2.
        waitFor(() -> rows(screen).equals("Борис Первый | 4 answers (+3)\nБорис Второй | 2 answers (+2)\n"));
        assertTrue(CurrentUserUtil.isSortByUnread());
        final MyQuestionsListScreenActivity again =
                Robolectric.buildActivity(MyQuestionsListScreenActivity.class).setup().get();
        // The sort choice is stored, so a newly built screen starts in the same order.
        waitFor(() -> rows(again).startsWith("Борис Первый"));

        screen.onItemClick(null, null, 1, 0);
        Question opened = (Question) shadowOf(screen).getNextStartedActivity().getSerializableExtra("question");
        assertEquals("Второй", opened.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening Второй (row 1) sets its read count to 2, so its delta disappears while Первый
        // keeps +3.
        assertEquals("Борис Первый | 4 answers (+3)\nБорис Второй | 2 answers\n", rows(screen));

        shadowOf(screen).clickMenuItem(R.id.action_mark_as_read);
        // Marking everything read clears every delta, and the rows come back in their first order.
        waitFor(() -> rows(screen).equals("Борис Второй | 2 answers\nБорис Первый | 4 answers\n"));
    }

    @Test
    public void myAnswersKeepUnreadCounts() throws Exception {
        signIn(6, "Вера", false, false);
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Первый");
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Второй");
        call("/question_ask.php", "uid", "5", "name", "Борис", "text", "Третий");
        answer("6", "1", "Ответ");
        answer("6", "3", "Ответ");
        final MyAnswersListScreenActivity screen =
                Robolectric.buildActivity(MyAnswersListScreenActivity.class).setup().get();
        // Вера's two answered questions are listed, Третий first; Второй has no answer from her
        // and is not shown.
        waitFor(() -> rows(screen).equals("Борис Третий | 1 answer\nБорис Первый | 1 answer\n"));

        answer("7", "1", "Ещё");
        pullToRefresh(screen);
        // A third user's answer to Первый shows as +1 on Вера's list.
        waitFor(() -> rows(screen).equals("Борис Третий | 1 answer\nБорис Первый | 2 answers (+1)\n"));

        shadowOf(screen).clickMenuItem(R.id.action_mark_as_read);
        waitFor(() -> rows(screen).equals("Борис Третий | 1 answer\nБорис Первый | 2 answers\n"));
    }

    @Test
    public void nobodySignedInAsksNothing() throws Exception {
        call("/question_ask.php", "uid", "0", "name", "", "text", "Ничей");
        MyQuestionsListScreenActivity screen = Robolectric.buildActivity(MyQuestionsListScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", rows(screen));
        assertTrue(DBHelper.isQuestionsNotExist());
    }

    private static Question question(long id, long answers) {
        Question question = new Question();
        question.questionID = id;
        question.answersCount = answers;
        return question;
    }

    private static String cached() {
        StringBuilder rows = new StringBuilder();
        for (QuestionModel model : DBHelper.getAllQuestions()) {
            rows.append(model.qid).append(':').append(model.count).append('/').append(model.read).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void cacheRules() {
        assertTrue(DBHelper.isQuestionsNotExist());
        DBHelper.readQuestion(1, 3);
        assertTrue("an unknown question is not cached", DBHelper.isQuestionsNotExist());

        DBHelper.initialRefreshAllQuestions(Arrays.asList(question(1, 3), question(2, 0)));
        // The first fill sets each read count to the answer count.
        assertEquals("first fill marks all read", "1:3/3 2:0/0", cached());
        assertTrue(DBHelper.isAnswersNotExist());

        DBHelper.refreshAllQuestions(Arrays.asList(question(1, 5), question(2, 1), question(3, 2)));
        // Later refreshes update counts but keep read counts, and questions new to the cache start
        // at read 0.
        assertEquals("refresh keeps read counts; new ones are unread", "1:5/3 2:1/0 3:2/0", cached());

        DBHelper.refreshAllQuestions(Arrays.asList(question(1, 2)));
        DBHelper.readQuestion(3, 2);
        // Question 1 shrinks to 2 answers and its read count drops from 3 to 2 with it; questions
        // missing from the refresh stay cached.
        assertEquals("1:2/2 2:1/0 3:2/2", cached());

        DBHelper.readAnswer(1, 2);
        // Reading an answer does not touch the question table, and answers stay empty.
        assertTrue("answers are kept apart", DBHelper.isAnswersNotExist());
    }
}
