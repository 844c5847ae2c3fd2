/*
 * Reuses the question-entry screen to post an answer to one question. It reads the question ID and
 * optional prefill text from the launching Intent and places that text in the shared editor. On
 * the done action it sends the text through questionAnswer. The length of the reply body then
 * decides whether the text goes back to the caller as answerText, a retry is offered, or a warning
 * closes the screen.
 */
package com.torratro;

import android.app.ProgressDialog;
import android.content.Intent;

import com.torratro.api.impl.APIImpl;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.torratro.util.YesNoDialogHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddAnswerScreenActivity extends AddQuestionScreenActivity {

    private long answersCount;
    private long questionID;
    private String initialText;

    @Override
    protected void trackPage() {
        TrackingUtil.trackPage(this, "[Screen] Add answer");
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.add_answer);
        // Missing extras fall back to 0. The base onCreate calls init before initHint, so
        // initialText has already been read when the editor is prefilled.
        questionID = getIntent().getLongExtra("questionID", 0);
        answersCount = getIntent().getLongExtra("answersCount", 0);
        initialText = getIntent().getStringExtra("initialText");
    }

    @Override
    protected void initHint() {
        body.setHint(R.string.enter_answer);
        // Only non-empty text is prefilled. For "Hi" the cursor lands at index 2, after the text,
        // and the watcher that is already attached updates the counter to 253.
        if (initialText != null && initialText.length() > 0) {
            body.setText(initialText);
            body.setSelection(initialText.length());
        }
    }

    /**
     * This override exists because the base sendMessage is private and posts a question, so the
     * same non-empty check has to lead to the answer call instead.
     */
    @Override
    protected void saveForActivityResult() {
        String text = body.getText().toString();

        if (text != null && text.length() > 0) {
            sendMessage(text);
        }
    }

    private void sendMessage(final String text) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.sending), true);

        APIImpl.commonAPI.questionAnswer(CurrentUserUtil.getID(), CurrentUserUtil.getName(), questionID, text,
                new Callback<Response>() {
                    // The reply is classified by body length alone: three bytes leads to
                    // failurePre, two bytes counts as success, and anything else, including a null
                    // body, goes to failure(null).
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

                            // The launching Intent is reused as the result, so the caller gets its
                            // own extras back plus answerText.
                            Intent intent = getIntent();
                            intent.putExtra("answerText", text);

                            setResult(RESULT_OK, intent);

                            finish();
                        } else {
                            failure(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        dismissDialog(progressDialog);

                        // Yes resends the same text with a new progress dialog and request. No
                        // leaves the screen open with the text still in the editor.
                        YesNoDialogHelper.showYesNoDialog(AddAnswerScreenActivity.this, getString(R.string.you_can_try_to_send), getString(R.string.message_dont_send),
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

                        YesNoDialogHelper.showConfirmDialog(AddAnswerScreenActivity.this, getString(R.string.adv_ban_body), getString(R.string.warning),
                                new YesNoDialogHelper.OnYesNoCallbackListener() {
                                    @Override
                                    public void onYes() {
                                        // This path never calls setResult, so the caller receives
                                        // RESULT_CANCELED.
                                        finish();
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                });
                    }
                });
    }
}
