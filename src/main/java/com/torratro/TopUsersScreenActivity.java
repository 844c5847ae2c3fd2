package com.torratro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.User;
import com.torratro.ui.adapter.UserListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.nullwire.trace.ExceptionHandler;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the top users list, highlights the current user and scrolls so that row sits in the
 * middle.
 */
public class TopUsersScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

    private UserListAdapter listAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // debug error report
        ExceptionHandler.register(this, "http://errors.example/bugs/report.php", CurrentUserUtil.getID() + "");

        TrackingUtil.createTracking(this);

        setContentView(R.layout.screen_common_list);
        CurrentUserUtil.setContext(getApplicationContext());
        // init is not called here. The first load happens in onResume.
        initListView();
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
        getSupportActionBar().setTitle(R.string.users_top_month);

        loadData();

        TrackingUtil.trackPage(this, "[Screen] Top Users");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh list if need only
        if (listAdapter.getCount() <= 40) {
            init();
        }
    }

    private void loadData() {
        System.out.println("###### SERVER START " + System.currentTimeMillis());
        APIImpl.commonAPI.topUsers(new Callback<List<User>>() {
            @Override
            public void success(final List<User> users, Response response) {
                System.out.println("###### SERVER RECEIVE " + System.currentTimeMillis());

                listAdapter.clear();
                listAdapter.addData(users);
                // -1 when the current user is not in the list; it is passed to the adapter
                // unchanged.
                final int position = findPosition(users);
                listAdapter.highlightPosition(position);
                listAdapter.notifyDataSetChanged();

                // Make centered list position
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (position != -1) {
                            int listHeight = getListView().getHeight();
                            if (getListView() != null) {
                                if (getListView().getChildAt(0) != null) {
                                    int childHeight = getListView().getChildAt(0).getHeight();
                                    // Places the row half a row above the middle, for example a
                                    // list of 800 and a row of 100 gives an offset of 350. This
                                    // assumes all rows are as tall as the first one.
                                    getListView().setSelectionFromTop(position, listHeight / 2 - childHeight / 2);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * Returns the index of the first user whose ID matches the current user, or -1 for no match or
     * an empty list.
     */
    private int findPosition(List<User> users) {
        int position = 0;
        for (User user : users) {
            if (CurrentUserUtil.getID().longValue() == user.userID) {
                return position;
            }
            position++;
        }
        return -1;
    }

    private void initListView() {
        listAdapter = new UserListAdapter(this);
        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
