/*
 * Builds yes/no and single-button alert dialogs around one listener interface. The overloads
 * narrow step by step. The shortest supplies the app's yes label, and the next adds the platform
 * cancel label as no. The full one adds the negative button to the shared builder, which already
 * has the title, message and positive button. Only button presses reach the listener; closing the
 * dialog any other way calls neither method.
 */
package com.torratro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torratro.R;

public class YesNoDialogHelper {

    public interface OnYesNoCallbackListener {
        void onYes();

        void onNo();
    }

    /**
     * For example, showYesNoDialog(context, body, title, listener) shows R.string.yes and the
     * system Cancel label.
     */
    public static void showYesNoDialog(Context context, String body, String title,
                                       OnYesNoCallbackListener listener) {
        showYesNoDialog(context, body, title, context.getString(R.string.yes), listener);
    }

    public static void showYesNoDialog(Context context, String body, String title, String yesText,
                                       OnYesNoCallbackListener listener) {
        showYesNoDialog(context, body, title, context.getString(android.R.string.cancel), yesText, listener);
    }

    /**
     * noText comes before yesText; both are Strings, so swapping them still compiles and swaps the
     * buttons.
     */
    public static void showYesNoDialog(Context context, String body, String title, String noText,
                                       String yesText, final OnYesNoCallbackListener listener) {
        builder(context, body, title, yesText, listener)
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    /** One OK button; dismissing the dialog leaves onYes uncalled. */
    public static void showConfirmDialog(Context context, String body, String title,
                                         OnYesNoCallbackListener listener) {
        builder(context, body, title, context.getString(android.R.string.ok), listener).show();
    }

    /**
     * Shared by both dialog kinds; each caller adds a negative button if it needs one and calls
     * show.
     */
    private static AlertDialog.Builder builder(Context context, String body, String title, String yesText,
                                               final OnYesNoCallbackListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes();
                    }
                });
    }
}
