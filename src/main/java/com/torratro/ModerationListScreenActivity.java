package com.torratro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.Moderation;
import com.torratro.api.model.Question;
import com.torratro.ui.adapter.ModerationListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.torratro.util.YesNoDialogHelper;
import com.nullwire.trace.ExceptionHandler;

import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModerationListScreenActivity  extends ActionBarListActivity implements AdapterView.OnItemClickListener  {
    private static HashSet<Long> likedCache = new HashSet<Long>();
    private ListView moderationListView;
    private ModerationListAdapter moderationAdapter;
    private ModerationListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this, "http://crashreports.example/bugs/report.php", CurrentUserUtil.getID() + "");
        TrackingUtil.createTracking(this);
        setContentView(R.layout.screen_questions_moderation);
        CurrentUserUtil.setContext(getApplicationContext());
        initData();
        initView();
        initListView();
    }

    private void initData()
    {
    }

    private void initView()
    {
        moderationListView = (ListView) findViewById(R.id.moderation_list);
        moderationListView.setOnItemClickListener(this);
        moderationAdapter =  new ModerationListAdapter(this);
        moderationListView.setAdapter(moderationAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    private void init() {
        getSupportActionBar().setTitle(R.string.moderation);
        initTouchEvents();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void loadData() {
        APIImpl.commonAPI.moderationsList(new Callback<List<Moderation>>() {
            @Override
            public void success(List<Moderation> moderations, Response response) {
                if (!CurrentUserUtil.isBanned()) {
                    moderationAdapter.clear();
                    moderationAdapter.addData(moderations);
                    moderationListView.setAdapter(moderationAdapter);
                    moderationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    private void initListView()
    {
    }

    private void initTouchEvents() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Moderation moderation = (Moderation) moderationAdapter.getItem(position);
        if(moderation != null)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            String[] menu = { getString(R.string.to_question), getString(R.string.retain), getString(R.string.remove) };
            String sTitle = getString(R.string.answer_from) + " " + moderation.name;
            if(moderation.name == null || moderation.name.length() == 0)
                sTitle = getString(R.string.answer_from) + " " + getString(R.string.without_name);
            adb.setTitle(sTitle).setItems(menu, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    switch (which)
                    {
                        case 0:  // open the question
                            APIImpl.commonAPI.question(moderation.questionID, new Callback<List<Question>>() {
                                @Override
                                public void success(List<Question> questions, Response response) {
                                    if(questions != null && questions.size() > 0)
                                    {
                                        Intent intent = new Intent(ModerationListScreenActivity.this, AnswersListScreenActivity.class);
                                        intent.putExtra("questionID", moderation.questionID);
                                        intent.putExtra("question", questions.get(0));
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                }
                            });
                            break;
                        case 1:  // retain
                            APIImpl.commonAPI.moderate(CurrentUserUtil.getID(), moderation.answerID, moderation.modID, 1, new Callback<Response>() {
                                @Override
                                public void success(Response result, Response response) {
                                    loadData();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {

                                }
                            });
                            break;
                        case 2:  // remove after confirmation
                            YesNoDialogHelper.showYesNoDialog(ModerationListScreenActivity.this, getString(R.string.remove_it), getString(R.string.confirmation), getString(R.string.remove), new YesNoDialogHelper.OnYesNoCallbackListener() {
                                @Override
                                public void onYes() {
                                    APIImpl.commonAPI.moderate(CurrentUserUtil.getID(), moderation.answerID, moderation.modID, 2, new Callback<Response>() {
                                        @Override
                                        public void success(Response result, Response response) {
                                            loadData();
                                        }

                                        @Override
                                        public void failure(RetrofitError retrofitError) {
                                        }
                                    });
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                            break;
                    }
                }
            });
            adb.create().show();
        }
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

}
