/*
 * Shows one question with its list of answers. The question comes either from a serialized
 * "question" intent extra or from a VIEW intent whose data string ends in "=<id>". In the second
 * case the question is fetched first and then its answers. onCreate builds the header, the adapter
 * and the app-indexing client. Each onResume runs init, which wires the add button and reloads
 * answers; a successful add-answer result does the same. Tapping an answer opens a menu to reply,
 * complain, copy or (for one's own answer) remove, and moderators can delete by long press.
 */
package com.torratro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.Answer;
import com.torratro.api.model.Question;
import com.torratro.cache.DBHelper;
import com.torratro.ui.ClickableFrameLayout;
import com.torratro.ui.adapter.AnswerListAdapter;
import com.torratro.ui.layout.AnswerLayout;
import com.torratro.ui.layout.QuestionLayout;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.TrackingUtil;
import com.torratro.util.YesNoDialogHelper;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nullwire.trace.ExceptionHandler;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Экран, используемый для отображения списка ответов
 */
public class AnswersListScreenActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String LOGTAG = "TORRATRO";
    /**
     * Request code for AddAnswerScreenActivity; onActivityResult reloads the answers only when
     * this code comes back with RESULT_OK.
     */
    public static final int ADD_ANSWER_CODE = 1001;

    /**
     * Request code for the author's question list opened from an avatar tap; onActivityResult
     * ignores results sent with it.
     */
    public static final int USER_QUESTIONS_CODE = 1002;

    private FrameLayout root;
    private QuestionLayout questionLayout;
    private ClickableFrameLayout adsContainer;

    private AnswerListAdapter listAdapter;

    /**
     * Set in initData from the intent extra, or later by the deep-link fetch in
     * initAppIndexingAPI; it stays null until one of them succeeds, which is why several handlers
     * check it first.
     */
    private Question question; // вопрос, к которому относятся ответы

    /**
     * Built in initAppIndexingAPI during onCreate, connected in onStart and disconnected in
     * onStop, so it exists before onStart first runs.
     */
    private GoogleApiClient mClient;
    /**
     * Static, so every instance shares both; initURI reassigns them on each onCreate, and
     * onStart/onStop append "?qid=<id>" to them.
     */
    static Uri APP_URI;
    static Uri WEB_URI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is tagged with the current user ID turned into a string.
        ExceptionHandler.register(this, "http://bugs.example/bugs/server_mammy.php", CurrentUserUtil.getID() + "");
        TrackingUtil.createTracking(this);

        setContentView(R.layout.screen_answers);

        CurrentUserUtil.setContext(getApplicationContext());

        initURI();

        // Order matters: initView fills the header from question, initListView hands that header
        // to the adapter, and the deep-link callbacks in initAppIndexingAPI use both
        // questionLayout and listAdapter.
        initData();

        initView();
        initListView();
        initAppIndexingAPI();

        TrackingUtil.trackPage(this, "[Screen] Answers");
    }

    private void initURI() {
        APP_URI = Uri.parse("android-app://com.torratro/http/www.qa-portal.example/answers.php");
        WEB_URI = Uri.parse("http://www.qa-portal.example/answers.php");
    }

    /**
     * The extra is absent for deep links, so question stays null here. When present, the question
     * and its answers are marked read with the count the extra carries, before any fresh list
     * arrives.
     */
    private void initData() {
        question = (Question) getIntent().getSerializableExtra("question");
        if (question != null) {
            DBHelper.readQuestion(question.questionID, question.answersCount);
            DBHelper.readAnswer(question.questionID, question.answersCount);
        }
    }

    /**
     * question may still be null here on a deep link; the header is filled again once the fetched
     * question arrives.
     */
    private void initView() {
        root = (FrameLayout) findViewById(R.id.screen_answers_root);

        // заголовок списка
        questionLayout = new QuestionLayout(getApplicationContext());
        questionLayout.showButtons();
        questionLayout.initData(question, null, 0);

        // holder for ADS

        adsContainer = (ClickableFrameLayout) findViewById(R.id.scren_answers_ads_container);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home and
        // closes the screen.
        getMenuInflater().inflate(R.menu.question_answers_actions, menu);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                // A deep-linked question that has not loaded (or failed to) has nothing to share.
                if (question == null) break;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://" + APIImpl.prepareWEBURL() + "/answers.php?qid=" + question.questionID);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, question.getText());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
        return false;
    }

    /**
     * Runs on every onResume and after a successful add. It sets the title, re-attaches the
     * add-button listener, which replaces the previous one, and reloads answers once the question
     * is known.
     */
    private void init() {
        getSupportActionBar().setTitle(R.string.help_with_answer);

        initTouchEvents();

        if (question != null) {
            loadData(question.getQuestionID());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled adds and results from the user-questions screen cause no reload.
        if (requestCode == ADD_ANSWER_CODE && resultCode == RESULT_OK) {
            init();
        }
    }

    // load answers
    private void loadData(final long questionID) {
        // The request runs asynchronously. On success the adapter's rows are replaced wholesale;
        // on failure nothing happens, so the list keeps whatever it showed before.
        APIImpl.commonAPI.answersList(questionID, new Callback<List<Answer>>() {

            @Override
            public void success(List<Answer> answers, Response response) {
                // Clearing first keeps repeated reloads (each resume, each removal) from
                // duplicating rows.
                listAdapter.clear();
                listAdapter.addData(answers);

                // отмечаем ответы для вопроса, как прочитанные
                if (answers != null) {
                    // The answers are marked read with the count actually fetched; a null list
                    // skips this step.
                    DBHelper.readQuestion(questionID, answers.size());
                    DBHelper.readAnswer(questionID, answers.size());
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    // ListView инициализация
    private void initListView() {

        // The adapter takes the header built in initView, so that must already have run.
        listAdapter = new AnswerListAdapter(this, questionLayout);

        // listen for avatar click
        listAdapter.setOnUserAvatarClickListener(new AnswerLayout.OnUserAvatarClickListener() {

            @Override
            public void onUserAvatarClicked(Answer answer) {
                // Opens the author's question list, passing the answer's "uid" and "uname"; a null
                // answer is ignored.
                if (answer != null) {
                    Intent intent = new Intent(AnswersListScreenActivity.this,
                            UserQuestionsListScreenActivity.class);
                    intent.putExtra("uid", answer.userID);
                    intent.putExtra("uname", answer.userName);
                    startActivityForResult(intent, USER_QUESTIONS_CODE);
                }
            }
        });

        setListAdapter(listAdapter);
        // This activity handles both taps and long presses; onItemLongClick's return value decides
        // whether a tap also follows.
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);

    }

    private void initAppIndexingAPI() {
        // Only builds the client; connecting waits for onStart.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        // Only VIEW intents with data count as deep links. The ID is everything after the last
        // "=", e.g. "…answers.php?qid=42" gives "42". A non-number makes parseLong throw, which
        // the outer catch logs, leaving the screen empty.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            try {
                String qid = data.substring(data.lastIndexOf("=") + 1);
                // Deep links use ruAPI for both the question and its answers, while loadData uses
                // commonAPI.
                APIImpl.ruAPI.question(Long.parseLong(qid), new Callback<List<Question>>() {

                    @Override
                    public void success(List<Question> questions, Response response) {
                        if (questions != null && questions.size() > 0) {
                            try {
                                // The first returned question becomes current and the header is
                                // refilled. From then on onResume reloads through loadData,
                                // because question is no longer null.
                                question = questions.get(0);
                                questionLayout.initData(question, null, 0);
                                APIImpl.ruAPI.answersList(question.getQuestionID(),
                                        new Callback<List<Answer>>() {

                                            @Override
                                            public void failure(RetrofitError retrofitError) {
                                            }

                                            @Override
                                            public void success(List<Answer> answers,
                                                                Response response) {
                                                // Same clear-then-add as loadData, but without
                                                // marking the answers read.
                                                listAdapter.clear();
                                                listAdapter.addData(answers);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // AddAnswer
    private void initTouchEvents() {
        // add button click
        questionLayout.getAddButtonFrameLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a deep-linked question has loaded.
                if (question == null) return;
                Intent intent = new Intent(getApplicationContext(), AddAnswerScreenActivity.class);
                // The current count and ID go to the add screen; its RESULT_OK return under
                // ADD_ANSWER_CODE triggers a reload in onActivityResult.
                intent.putExtra("answersCount", question.answersCount);
                intent.putExtra("questionID", question.getQuestionID());
                startActivityForResult(intent, ADD_ANSWER_CODE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A null item opens no menu.
        final Answer answer = (Answer) listAdapter.getItem(position);
        if (answer == null) {
            return;
        }
        // show menu
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = null;
        // if current user choose his answer - show remove link
        if (CurrentUserUtil.getID().equals(answer.getUserID())) {
            items = new String[]{getString(R.string.answer), getString(R.string.complain),
                    getString(R.string.copy), getString(R.string.remove)};
        } else {
            items = new String[]{getString(R.string.answer), getString(R.string.complain),
                    getString(R.string.copy)};
        }

        // An empty or null author name falls back to the without_name string as the dialog title.
        String title = answer.getUserName();
        if (title == null || title.length() == 0) {
            title = getString(R.string.without_name);
        }

        builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Re-read by position; this local shadows the outer answer and is the one each
                // case below works on.
                Answer answer = (Answer) listAdapter.getItem(position);
                switch (which) {
                    case 0: // answer
                        String userName = answer.getUserName();
                        // With no user name, the address text is the single character right after
                        // "email=" in the avatar URL. For "...email=anna@..." it is "a". If the
                        // avatar URL is null or has no "email=", the name stays "", so the
                        // prefilled text is just ", ".
                        if (userName == null || userName.length() == 0) {
                            userName = "";
                            try {
                                int index = answer.getAvatarURL().indexOf("email=");
                                if (index >= 0) userName = answer.getAvatarURL().substring(index + 6, index + 7);
                            } catch (Exception e) {

                            }
                        }
                        // prepare intent for add answer with text
                        Intent intent = new Intent(getApplicationContext(), AddAnswerScreenActivity.class);
                        // The add screen opens prefilled with "<name>, ", e.g. "Anna, ", and
                        // reports back under ADD_ANSWER_CODE.
                        intent.putExtra("answersCount", question.answersCount);
                        intent.putExtra("questionID", question.getQuestionID());
                        intent.putExtra("initialText", userName + ", ");
                        startActivityForResult(intent, ADD_ANSWER_CODE);
                        break;
                    case 1: // complain
                        // The complaint is sent only after the yes button. It carries the author
                        // ID, answer ID and text; success shows a toast and failure is silent.
                        YesNoDialogHelper.showYesNoDialog(AnswersListScreenActivity.this,
                                getString(R.string.are_you_really_want_to_complain),
                                getString(R.string.confirmation),
                                getString(R.string.yes),
                                new YesNoDialogHelper.OnYesNoCallbackListener() {
                                    @Override
                                    public void onYes() {
                                        APIImpl.commonAPI.dislikeAnswer(answer.getUserID(), answer.getAnswerID(), answer.getText(), new Callback<Response>() {
                                            @Override
                                            public void success(Response response, Response response2) {
                                                Toast toast = Toast.makeText(AnswersListScreenActivity.this, R.string.complain_send_to_moderate, Toast.LENGTH_SHORT);
                                                // Centred horizontally at the bottom, lifted 20
                                                // pixels.
                                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 20);
                                                toast.show();
                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }

                        );
                        break;
                    case 2: // copy
                        copyToClipboard(answer);
                        break;
                    case 3: // remove
                        // Removing one's own answer goes through moderateAnswer with the current
                        // user's ID after confirmation.
                        YesNoDialogHelper.showYesNoDialog(AnswersListScreenActivity.this,
                                getString(R.string.are_you_really_want_to_delete_answer) + "?",
                                getString(R.string.removal), getString(android.R.string.cancel),
                                getString(android.R.string.ok),
                                new YesNoDialogHelper.OnYesNoCallbackListener() {
                                    @Override
                                    public void onYes() {
                                        // send data to server
                                        APIImpl.commonAPI.moderateAnswer(answer.getAnswerID(), answer.getQuestionID(), CurrentUserUtil.getID(), new Callback<Response>() {

                                            @Override
                                            public void success(Response response, Response response2) {
                                                // Success reloads the whole list from the server
                                                // instead of dropping the row locally.
                                                loadData(question.getQuestionID());
                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                }

                        );
                        break;
                }
            }
        });

        builder.create().show();

    }

    /**
     * From HONEYCOMB on, the text goes in as ClipData labelled "label"; older levels use the
     * deprecated text ClipboardManager, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void copyToClipboard(Answer answer) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label",
                    answer.getText());
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(answer.getText());
        }

    }

    /**
     * Вызываем приватную функцию удаления в том случае, если текущий пользователь модератор
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Non-moderators get false, so normal tap handling goes ahead.
        if (CurrentUserUtil.isModerator()) {
            final Answer answer = (Answer) listAdapter.getItem(position);
            if (answer == null) {
                // A null item is still consumed, so no tap menu opens either.
                return true;
            }
            YesNoDialogHelper.showYesNoDialog(AnswersListScreenActivity.this,
                    getString(R.string.are_you_really_want_to_delete_answer) + " "
                            + answer.getUserName() + "?", getString(R.string.moderator),
                    getString(android.R.string.cancel), getString(android.R.string.ok),
                    new YesNoDialogHelper.OnYesNoCallbackListener() {
                        @Override
                        public void onYes() {
                            // send data to server
                            APIImpl.commonAPI.moderateAnswer(answer.getAnswerID(),
                                    answer.getQuestionID(), CurrentUserUtil.getID(), new Callback<Response>() {

                                        @Override
                                        public void success(Response response, Response response2) {
                                            // remove from source
                                            listAdapter.remove(answer);
                                            Toast toast = Toast.makeText(AnswersListScreenActivity.this, R.string.answer_removed, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                                            toast.show();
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

            // Consumed, so lifting the finger does not also open the answer's item menu.
            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracking starts and the client connects before the view is reported; failures of the
        // indexing call are only logged.
        TrackingUtil.startTracking(this);
        mClient.connect();
        if (question != null) {
            // For question 42 this gives APP_URI + "?qid=42" and WEB_URI + "?qid=42".
            Uri appUri = Uri.parse(APP_URI + "?qid=" + question.questionID);
            Uri webUri = Uri.parse(WEB_URI + "?qid=" + question.questionID);
            String title = question.getText();
            try {
                AppIndex.AppIndexApi.view(mClient, this, appUri, title, webUri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        TrackingUtil.stopTracking(this);
        if (question != null) {
            try {
                Uri appUri = Uri.parse(APP_URI + "?qid=" + question.questionID);
                // viewEnd uses the same app URI as onStart and must run before the disconnect
                // below.
                AppIndex.AppIndexApi.viewEnd(mClient, this, appUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mClient.disconnect();

    }
}
