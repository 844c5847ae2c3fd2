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
import com.torratro.cache.AnswerModel;
import com.torratro.cache.DBHelper;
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

public class MyAnswersListScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {
    private QuestionListAdapter listAdapter;
    private boolean isInDataLoadingMode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler handler = new Handler();
    private MenuItem sortMenuItem;
    private boolean sortByUnread;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this, "http://crashreports.example/bugs/report.php", CurrentUserUtil.getID() + "");
        TrackingUtil.createTracking(this);
        CurrentUserUtil.setContext(getApplicationContext());
        sortByUnread = CurrentUserUtil.isSortByUnread();
        setContentView(R.layout.screen_common_list);
        initListView();
        trySetupSwipeRefresh();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMenuInflater().inflate(R.menu.my_questions_answers_actions, menu);
        sortMenuItem = menu.findItem(R.id.action_sort_by_unread);
        sortMenuItem.setChecked(sortByUnread);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_sort_by_unread:
                sortByUnread = !sortByUnread;
                sortMenuItem.setChecked(sortByUnread);
                CurrentUserUtil.setSortByUnread(sortByUnread);
                loadData();
                break;
            case R.id.action_mark_as_read:
                markAsRead();
                break;
        }
        return false;
    }

    private void init() {
        getSupportActionBar().setTitle(R.string.my_answers);
        loadData();
        TrackingUtil.trackPage(this, "[Screen] My Answers");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAlreadySorted();
    }

    private void loadData() {
        if (CurrentUserUtil.getID() > 0) {
            isInDataLoadingMode = true;
            APIImpl.commonAPI.userAnswersList(0, -1, CurrentUserUtil.getID(), new Callback<List<Question>>() {
                @Override
                public void success(List<Question> questions, Response response) {
                    if (questions == null || questions.size() == 0) {
                        listAdapter.clear();
                        isInDataLoadingMode = false;
                        return;
                    }
                    if (DBHelper.isAnswersNotExist())
                        DBHelper.initialRefreshAllAnswers(questions);
                    else
                        DBHelper.refreshAllAnswer(questions);
                    viewAsSorted(questions);
                    isInDataLoadingMode = false;
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    isInDataLoadingMode = false;
                }
            });
        }
    }

    private void viewAsSorted(List<Question> questions) {
        List<AnswerModel> answerModels = DBHelper.getAllAnswers();
        HashMap<Long,Long> allIDs = new HashMap<Long,Long>();
        for(AnswerModel answerModel : answerModels)
            allIDs.put(answerModel.qid, answerModel.count - answerModel.read);
        for(Question question : questions)
            if(allIDs.get(question.questionID) != null)
                question.unread = allIDs.get(question.questionID);
        if(sortByUnread)
            Collections.sort(questions, new Comparator<Question>() {
                @Override
                public int compare(Question lhs, Question rhs) {
                    return (int)(rhs.unread - lhs.unread);
                }
            });
        listAdapter.clear();
        listAdapter.addData(questions);
    }

    private void refreshAlreadySorted()
    {
        List<AnswerModel> answerModels = DBHelper.getAllAnswers();
        HashMap<Long,Long> allIDs = new HashMap<Long,Long>();
        for(AnswerModel answerModel : answerModels)
            allIDs.put(answerModel.qid, answerModel.count);
        List<Question> questions = listAdapter.getData();
        for(Question question : questions)
            if(allIDs.get(question.questionID) != null)
                question.answersCount = allIDs.get(question.questionID);
        listAdapter.notifyDataSetChanged();
    }

    private void markAsRead()
    {
        List<AnswerModel> answerModels = DBHelper.getAllAnswers();
        try {
            ActiveAndroid.beginTransaction();

            for (AnswerModel answerModel : answerModels) {
                answerModel.read = answerModel.count;
                answerModel.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception ex)  {
            ex.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initListView() {
        listAdapter = new QuestionListAdapter(this);
        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLoading = false;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                //This method is intentionally blank
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                int topRowVerticalPosition =
                        (getListView() == null || getListView().getChildCount() == 0) ?
                                0 : getListView().getChildAt(0).getTop();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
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
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                question.unread = 0;
                DBHelper.readAnswer(question.questionID, question.answersCount);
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

    private final Runnable refreshing = new Runnable() {
        public void run() {
            try {
                if (!isInDataLoadingMode) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    handler.postDelayed(this, 900);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void trySetupSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                    handler.post(refreshing);
                }
            });
        }
    }
}
