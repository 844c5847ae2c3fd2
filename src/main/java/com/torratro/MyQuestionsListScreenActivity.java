package com.torratro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.activeandroid.ActiveAndroid;
import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.Question;
import com.torratro.cache.DBHelper;
import com.torratro.cache.QuestionModel;
import com.torratro.ui.adapter.QuestionListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.nullwire.trace.ExceptionHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the current user's questions from the server and merges in the answer and read counts kept
 * in the local database, optionally sorted by unread answers.
 */
public class MyQuestionsListScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

    /**
     * Set before a request starts and cleared on every callback path, so the refreshing runnable
     * can tell when to stop the spinner.
     */
    private boolean isInDataLoadingMode; // server core api call status

    private Handler handler = new Handler();
    /**
     * Polls every 900 ms while a load is running and hides the pull-to-refresh spinner only once
     * the flag clears.
     */
    private final Runnable refreshing = new Runnable() {
        public void run() {
            try {
                if (isInDataLoadingMode) {
                    // Wait until data loading is finished
                    handler.postDelayed(this, 900);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private QuestionListAdapter listAdapter;

    private MenuItem sortMenuItem;
    private boolean sortByUnread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // debug error report
        ExceptionHandler.register(this, "http://errors.example/bugs/report.php", CurrentUserUtil.getID() + "");

        TrackingUtil.createTracking(this);

        CurrentUserUtil.setContext(getApplicationContext());
        // Read here, before the options menu is created, so the checkbox in onCreateOptionsMenu
        // shows the stored choice.
        sortByUnread = CurrentUserUtil.isSortByUnread();

        setContentView(R.layout.screen_common_list);
        initListView();
        trySetupSwipeRefresh();

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set custom action bar background
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));

        //set up action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getMenuInflater().inflate(R.menu.my_questions_answers_actions, menu);

        sortMenuItem = menu.findItem(R.id.action_sort_by_unread);
        sortMenuItem.setChecked(sortByUnread);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sort by unread
            case R.id.action_sort_by_unread: {
                // The new choice is saved and the list is fetched again, because sorting only
                // happens in viewAsSorted.
                sortByUnread = !sortByUnread;
                sortMenuItem.setChecked(sortByUnread);
                CurrentUserUtil.setSortByUnread(sortByUnread);
                loadData();
            }
            break;
            // Mark all as read
            case R.id.action_mark_as_read: {
                markAsRead();
            }
            break;
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    private void init() {
        // setup ActionBar title
        getSupportActionBar().setTitle(R.string.my_questions);

        loadData();

        TrackingUtil.trackPage(this, "[Screen] My Questions");
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshAlreadySorted();
    }

    private void loadData() {
        // Without a positive user ID no request is made and the loading flag is left as it was.
        if (CurrentUserUtil.getID() > 0) {
            isInDataLoadingMode = true;
            APIImpl.commonAPI.userQuestionsList(0, -1, CurrentUserUtil.getID(), new Callback<List<Question>>() {
                @Override
                public void success(final List<Question> questions, Response response) {
                    if (questions == null || questions.size() == 0) {
                        // There are no questions
                        listAdapter.clear();
                        isInDataLoadingMode = false;
                    } else {
                        // An empty cache gets an initial fill; otherwise the cached rows are
                        // refreshed from the server list.
                        if (DBHelper.isQuestionsNotExist()) {
                            DBHelper.initialRefreshAllQuestions(questions);
                        } else {
                            DBHelper.refreshAllQuestions(questions);
                        }
                        // The list is rebuilt before the flag clears, so the spinner stops only
                        // after the rows change.
                        viewAsSorted(questions);
                        isInDataLoadingMode = false;
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    isInDataLoadingMode = false;
                }
            });
        }
    }

    /**
     * Unread is answer count minus read count from the cache, for example 7 - 4 = 3. Questions
     * missing from the cache keep the unread value they came with.
     */
    private void viewAsSorted(List<Question> questions) {
        List<QuestionModel> questionModels = DBHelper.getAllQuestions();
        HashMap<Long, Long> allIDs = new HashMap<Long, Long>();

        for (QuestionModel questionModel : questionModels) {
            allIDs.put(questionModel.qid, questionModel.count - questionModel.read);
        }

        for (Question question : questions) {
            if (allIDs.get(question.questionID) != null) {
                question.unread = allIDs.get(question.questionID);
            }
        }

        if (sortByUnread) {
            // Most unread first. Collections.sort is stable, so questions with equal unread keep
            // the server order.
            Collections.sort(questions, new Comparator<Question>() {
                @Override
                public int compare(Question lhs, Question rhs) {
                    return (int) (rhs.unread - lhs.unread);
                }
            });
        }

        listAdapter.clear();
        listAdapter.addData(questions);
    }

    /**
     * Called on resume. It only copies cached answer counts into rows already shown, keeping their
     * order and unread values. It does nothing visible while the adapter is still empty.
     */
    private void refreshAlreadySorted() {
        List<QuestionModel> questionModels = DBHelper.getAllQuestions();
        HashMap<Long, Long> allIDs = new HashMap<Long, Long>();

        for (QuestionModel questionModel : questionModels) {
            allIDs.put(questionModel.qid, questionModel.count);
        }

        List<Question> questions = listAdapter.getData();
        for (Question question : questions) {
            if (allIDs.get(question.questionID) != null) {
                question.answersCount = allIDs.get(question.questionID);
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    private void markAsRead() {
        List<QuestionModel> allQuestions = DBHelper.getAllQuestions();

        try {
            // Every cached question is marked read in one transaction. endTransaction runs in
            // finally, and without setTransactionSuccessful the writes are rolled back.
            ActiveAndroid.beginTransaction();
            for (QuestionModel questionModel : allQuestions) {
                questionModel.read = questionModel.count;
                questionModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Reloading recomputes unread from the new read counts, so every row shows zero.
        loadData();
    }

    private void initListView() {
        listAdapter = new QuestionListAdapter(this);
        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLoading = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows the offset counts as 0, so pull-to-refresh stays enabled on an
                // empty list.
                int topRowVerticalPosition =
                        (getListView() == null || getListView().getChildCount() == 0) ?
                                0 : getListView().getChildAt(0).getTop();

                if (mSwipeRefreshLayout != null) {
                    // Pull-to-refresh is allowed only when the first row is at the top, so
                    // scrolling back up does not start a refresh.
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Question question = (Question) listAdapter.getItem(position);
        Intent intent = new Intent(this, AnswersListScreenActivity.class);
        intent.putExtra("questionID", question.getQuestionID());
        intent.putExtra("question", question);
        startActivity(intent);

        // After the answers screen is started, the row is marked read in memory and in the cache
        // at its current answer count. This happens 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                question.unread = 0;
                DBHelper.readQuestion(question.questionID, question.answersCount);
                listAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingUtil.startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingUtil.stopTracking(this);
    }

    /**
     * super is not called, so the view hierarchy's state is not saved either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    private void trySetupSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorScheme(
                    android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();

                    // This runs after loadData, so the first check sees the flag as loadData left
                    // it.
                    handler.post(refreshing);
                }
            });
        }
    }
}
