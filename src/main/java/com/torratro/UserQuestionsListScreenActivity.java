package com.torratro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.Question;
import com.torratro.ui.adapter.QuestionListAdapter;
import com.torratro.ui.layout.CustomSwipeRefreshLayout;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.nullwire.trace.ExceptionHandler;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the questions of the user passed in the "uid" and "uname" extras. Rows are shown in server
 * order, with no local read tracking.
 */
public class UserQuestionsListScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

    // User name
    private String userName;

    // User ID
    private long userID;

    private QuestionListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing, and that value is still sent in the request.
        userID = getIntent().getLongExtra("uid", 0);
        userName = getIntent().getStringExtra("uname");

        // debug error report
        ExceptionHandler.register(this, "http://errors.example/bugs/report.php", CurrentUserUtil.getID() + "");

        TrackingUtil.createTracking(this);

        setContentView(R.layout.screen_common_list);
        CurrentUserUtil.setContext(getApplicationContext());
        initListView();

        // The title and the load are set up before the swipe layout is disabled.
        init();

        // Pull-to-refresh is not used on this screen
        CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set custom action bar background
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));

        //set up action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    private void init() {
        // setup ActionBar title
        if (userName != null && userName.length() > 0) {
            getSupportActionBar().setTitle(userName);
        } else {
            getSupportActionBar().setTitle(R.string.user_questions);
        }

        loadData();

        TrackingUtil.trackPage(this, "[Screen] User Questions");
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded here. The list is fetched once, from onCreate.
        super.onResume();
    }

    private void loadData() {
        // Gated on the signed-in user's ID, not on the viewed userID.
        if (CurrentUserUtil.getID() > 0) {
            APIImpl.commonAPI.userQuestionsList(0, 10, userID, new Callback<List<Question>>() {
                @Override
                public void success(final List<Question> questions, Response response) {
                    // An empty or null response leaves any rows already shown.
                    if (questions == null || questions.size() == 0) {
                        // There are no questions
                    } else {
                        viewAsSorted(questions);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    /**
     * Despite the name, no sorting happens. The rows are replaced in the order received.
     */
    private void viewAsSorted(List<Question> questions) {
        listAdapter.clear();
        listAdapter.addData(questions);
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
            }
        });
    }

    /**
     * Opens the answers screen without changing any read counts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Question question = (Question) listAdapter.getItem(position);
        Intent intent = new Intent(this, AnswersListScreenActivity.class);
        intent.putExtra("questionID", question.getQuestionID());
        intent.putExtra("question", question);
        startActivity(intent);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }
}
