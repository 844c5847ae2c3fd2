/*
 * Shows an alert dialog with a one-line text field holding the current name, and on OK sends the
 * trimmed text to the server's user name update for the current user. On success the returned name
 * and avatar URL are saved locally, the name goes to the caller's callback and the dialog closes;
 * on failure it stays open with an error on the field. A text watcher enables OK only for names
 * that are not empty, do not start with a dot and pass RegexpHelper.isFileNameValid. show must run
 * before updateName, since it sets the input and alertDialog fields that the request callbacks
 * use.
 */
package com.torratro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.torratro.R;
import com.torratro.api.impl.APIImpl;
import com.torratro.api.model.Registration;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.RegexpHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeNameDialog {

    private EditText input;
    private Context context;

    public ChangeNameDialog(Context context) {
        this.context = context;
    }

    private AlertDialog alertDialog;

    public void show(String name, final DialogHelper.ActionCallback<String> actionCallback) {
        // A null name is treated as empty, which also leaves OK disabled when the dialog opens.
        String initialName = name == null ? "" : name;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.change_name);
        input = new EditText(context);
        input.setText(initialName);
        input.setMaxLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // Preselects the text up to the last dot so typing replaces it but keeps the suffix: for
        // "ann.lee" lastIndexOf gives 3 and "ann" is selected; with no dot all the text is
        // selected.
        if (initialName.contains(".")) {
            input.setSelection(0, initialName.lastIndexOf("."));
        } else {
            input.setSelection(0, initialName.length());
        }
        builder.setView(input);
        // The real click handler is attached in onShow so the dialog stays open on failure
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is set here rather than on the builder.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The verifier runs only on edits, so an empty starting name disables OK here.
                b.setEnabled(initialName.length() > 0);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Trimming sends "  bob " as "bob", while the watcher checks the
                            // untrimmed text.
                            String newName = input.getText().toString().trim();
                            updateName(newName, actionCallback);
                        } catch (Exception e) {
                        }

                    }
                });
            }
        });
        // Keeps the soft keyboard open while the dialog is up.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The watcher is attached after setText, so it first runs on the user's first edit;
        // until then onShow has set OK from whether the name is empty.
        addTextVerifier(input, alertDialog);
        alertDialog.show();
    }

    /**
     * Runs asynchronously; the callbacks arrive later and act on the dialog and field that show
     * created.
     */
    private void updateName(String name, final DialogHelper.ActionCallback<String> actionCallback) {
        APIImpl.commonAPI.userNameUpdate(CurrentUserUtil.getID(), name, new Callback<List<Registration>>() {
            @Override
            public void success(List<Registration> registrationList, Response response) {
                // A null or empty result does nothing, so the dialog stays open with no error
                // shown.
                if (registrationList != null && registrationList.size() > 0) {
                    Registration registration = registrationList.get(0);
                    CurrentUserUtil.saveName(registration.name);
                    CurrentUserUtil.saveAvatarUrl(registration.avatarURL);
                    // The caller receives the name the server returned, which may differ from what
                    // was typed; a null name skips the callback but still closes the dialog.
                    if (actionCallback != null && registration.name != null) actionCallback.onProcessAction(registration.name);
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Every failure, whatever its cause, shows the same name-is-busy message, and OK
                // stays usable for another try.
                input.setError(context.getString(R.string.nick_is_busy));
            }
        });
    }

    /**
     * Re-checks the text on every change and toggles OK; getButton can be null before the dialog
     * is shown, hence the null check.
     */
    protected void addTextVerifier(EditText input, final AlertDialog alertDialog) {
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // For example ".bob" and "" disable OK, while "bob" enables it if the helper
                    // accepts it.
                    if (s == null || s.length() == 0 || (s.toString().startsWith(".")) || !RegexpHelper.isFileNameValid(s)) {
                        positiveButton.setEnabled(false);
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }
            }
        });
    }

}
