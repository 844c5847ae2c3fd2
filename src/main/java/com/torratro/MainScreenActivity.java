/*
 * Builds the start screen in code. onCreate readies tracking and the user store, creates a
 * ListView with the id that getListView looks up, and fills it from rows. A click maps its
 * position back through rows to a string resource id. That id either starts the matching screen
 * or, for change name, opens a dialog whose result updates the subtitle. onStart and onStop
 * bracket the visible period for TrackingUtil.
 */
package com.torratro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torratro.dialog.ChangeNameDialog;
import com.torratro.dialog.DialogHelper;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.RulesDialogHelper;
import com.torratro.util.TrackingUtil;
import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: one row per screen (ask, my questions, my answers, top users, moderation for
 * moderators only, change name) under the signed-in user's name, and the rules until accepted.
 * The other screens' Up arrow finishes them and so returns here.
 */
public class MainScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

    /** The string of each row, in the order shown. */
    private final List<Integer> rows = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // debug error report
        ExceptionHandler.register(this, "http://errors.example/bugs/report.php", CurrentUserUtil.getID() + "");

        TrackingUtil.createTracking(this);

        // Must come before initListView and the subtitle: CurrentUserUtil reads its preferences
        // through this context, and without it reports no name and no moderator.
        CurrentUserUtil.setContext(getApplicationContext());

        ListView listView = new ListView(this);
        // getListView in initListView finds the list only through this id, so the adapter and
        // click listener depend on it.
        listView.setId(android.R.id.list);
        setContentView(listView);
        initListView();

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(CurrentUserUtil.getName());

        RulesDialogHelper.checkHelpDialog(this);

        TrackingUtil.trackPage(this, "[Screen] Main");
    }

    /**
     * No menu items are inflated; the method only tints the action bar background and returns
     * true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set custom action bar background
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));

        return true;
    }

    /**
     * rows and titles are built in the same order, so a list position indexes both. The moderation
     * row appears only for moderators, which moves change name from position 4 to 5.
     */
    private void initListView() {
        rows.add(R.string.ask_question);
        rows.add(R.string.my_questions);
        rows.add(R.string.my_answers);
        rows.add(R.string.users_top_month);
        if (CurrentUserUtil.isModerator()) {
            rows.add(R.string.moderation);
        }
        rows.add(R.string.change_name);

        List<String> titles = new ArrayList<String>();
        for (int row : rows) {
            titles.add(getString(row));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the resource id rather than the position keeps every case right whether or
        // not the moderation row is present.
        switch (rows.get(position)) {
            case R.string.ask_question:
                startActivity(new Intent(this, AddQuestionScreenActivity.class));
                break;
            case R.string.my_questions:
                startActivity(new Intent(this, MyQuestionsListScreenActivity.class));
                break;
            case R.string.my_answers:
                startActivity(new Intent(this, MyAnswersListScreenActivity.class));
                break;
            case R.string.users_top_month:
                startActivity(new Intent(this, TopUsersScreenActivity.class));
                break;
            case R.string.moderation:
                startActivity(new Intent(this, ModerationListScreenActivity.class));
                break;
            case R.string.change_name:
                // The dialog starts from the current name, and its callback only refreshes the
                // subtitle with the new one.
                new ChangeNameDialog(this).show(CurrentUserUtil.getName(), new DialogHelper.ActionCallback<String>() {
                    @Override
                    public void onProcessAction(String name) {
                        getSupportActionBar().setSubtitle(name);
                    }
                });
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startTracking here and stopTracking in onStop pair up, so tracking covers the time the
        // screen is visible.
        TrackingUtil.startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingUtil.stopTracking(this);
    }
}
