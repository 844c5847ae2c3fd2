/*
 * Shows an editor for new text, counts down the characters left out of 255, and posts the text
 * through questionAsk when the done action is chosen. onCreate runs a fixed sequence of hooks
 * (init, initUI, the length watcher, initHint, trackPage), and subclasses override these hooks to
 * reuse the screen. The length of the reply body decides whether the text goes back to the caller,
 * a retry is offered, or a warning is shown that can close the screen. Tracking runs only between
 * onStart and onStop.
 */
package com.torratro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torratro.api.impl.APIImpl;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.torratro.util.YesNoDialogHelper;
import com.nullwire.trace.ExceptionHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddQuestionScreenActivity extends ActionBarActivity {

    /**
     * These are protected so subclasses can set hints and prefill text. Both stay null until
     * initUI runs inside onCreate.
     */
    protected TextView counter;
    protected EditText body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is installed before the rest of setup and is tagged with the current user's
        // ID.
        ExceptionHandler.register(this, "http://crashreports.example/bugs/server_mammy.php",
                CurrentUserUtil.getID() + "");
        TrackingUtil.createTracking(this);

        setContentView(R.layout.screen_add_question);

        CurrentUserUtil.setContext(getApplicationContext());

        // init runs before initUI, so it must not touch body or counter. initUI must come before
        // trackLength and initHint, because both of them use body.
        init();
        initUI();
        // The watcher is attached before initHint, so text preset there updates the counter too.
        trackLength();
        initHint();
        trackPage();
    }

    private void trackLength() {
        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is recomputed on every edit as 255 minus the current length, so 10
                // typed characters show 245.
                counter.setText("" + (255 - body.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {}

        });
    }

    protected void trackPage() {
        TrackingUtil.trackPage(this, "[Screen] Add question");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_question_actions, menu);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without a result. Done starts the send, which ends the activity
        // only on a successful reply.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_done:
                saveForActivityResult();
                break;
        }
        return false;
    }
    
    protected void saveForActivityResult() {
        String text = body.getText().toString();

        // Empty text does nothing: no progress dialog is shown and no request is made.
        if (text != null && text.length() > 0) {
            sendMessage(text);
        }
    }
    
    private void sendMessage(final String text) {
        // This indeterminate dialog stays up until one of the callback branches dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.sending), true);

        APIImpl.commonAPI.questionAsk(CurrentUserUtil.getID(), CurrentUserUtil.getName(), text,
                new Callback<Response>() {
                    // A three-byte body leads to failurePre and a two-byte body to success. Any
                    // other reply, including a null body, falls through to failure(null) and its
                    // retry dialog.
                    boolean isPREResponse(Response response) {
                        return response != null
                                && response.getBody() != null
                                && response.getBody().length() == 3;
                    }

                    boolean isOKResponse(Response response) {
                        return response != null
                                && response.getBody() != null
                                && response.getBody().length() == 2;
                    }

                    @Override
                    public void success(Response response, Response response2) {
                        if (isPREResponse(response)) {
                            failurePre();
                        } else if (isOKResponse(response)) {
                            dismissDialog(progressDialog);

                            // The soft keyboard of the focused view is closed before the activity
                            // finishes.
                            hideKeyboard();

                            // The launching Intent is reused as the result, with questionText
                            // added to it.
                            Intent intent = getIntent();
                            intent.putExtra("questionText", text);

                            setResult(RESULT_OK, intent);

                            finish();
                        } else {
                            failure(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        dismissDialog(progressDialog);

                        // Yes resends the same text through a fresh request and progress dialog.
                        // No keeps the editor and its text untouched.
                        YesNoDialogHelper.showYesNoDialog(AddQuestionScreenActivity.this, getString(R.string.you_can_try_to_send), getString(R.string.message_dont_send),
                                new YesNoDialogHelper.OnYesNoCallbackListener() {
                                    @Override
                                    public void onYes() {
                                        sendMessage(text);
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                });
                    }

                    public void failurePre() {
                        dismissDialog(progressDialog);

                        YesNoDialogHelper.showConfirmDialog(AddQuestionScreenActivity.this, getString(R.string.adv_ban_body), getString(R.string.warning),
                                new YesNoDialogHelper.OnYesNoCallbackListener() {
                                    @Override
                                    public void onYes() {
                                        // Yes finishes without calling setResult, so the caller
                                        // gets RESULT_CANCELED. No keeps the screen open.
                                        finish();
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                });
                    }
                });
    }


    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void init() {
        getSupportActionBar().setTitle(R.string.ask_question);
    }

    protected void initHint() {
        body.setHint(R.string.enter_your_question);
    }

    private void initUI() {
        body = (EditText) findViewById(R.id.screen_add_question_body);
        counter = (TextView) findViewById(R.id.screen_add_question_count);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking is tied to the visible lifetime of the screen and is stopped again in onStop.
        TrackingUtil.startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingUtil.stopTracking(this);
    }

    /**
     * Keeps the views' state, so typed text survives the activity being recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    protected void dismissDialog(ProgressDialog progressDialog) {
        try {
            // Any exception from dismiss is printed and swallowed, so the callback still goes on
            // to its dialog or to finish.
            progressDialog.dismiss();
        } catch (Exception e) { e.printStackTrace(); }
    }

}
