/*
 * Shows a rules dialog until the user accepts it, keeping acceptance as the boolean
 * "rulesAccepted" in the private preferences file "access:settings". checkHelpDialog reads the
 * flag with isAccepted and, if it is unset, opens the dialog through showDialog. Only the OK
 * button calls back into setAccepted. Dismissing the dialog by cancel leaves the flag unset, so
 * the dialog appears again on the next check.
 */
package com.torratro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torratro.R;

public class RulesDialogHelper {

    /**
     * The context must be an Activity. A null or non-Activity context ends in an exception that
     * the Throwable catch prints, and no dialog is shown.
     */
    public static void checkHelpDialog(final Context context){
        try {

            if (!isAccepted(context)) {

                showDialog(
                        (Activity) context,
                        context.getString(R.string.rules_body),
                        context.getString(R.string.rules),
                        new OnFeedbackCallbackListener() {
                            @Override
                            public void onYes() {
                                setAccepted(context);
                            }
                        }
                );
            }

        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The file name and key must match isAccepted exactly. commit writes synchronously, and its
     * boolean result is ignored.
     */
    public static void setAccepted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("access:settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("rulesAccepted", true);
        editor.commit();
    }

    /**
     * A null context counts as not accepted.
     */
    public static boolean isAccepted(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("access:settings", Context.MODE_PRIVATE).getBoolean("rulesAccepted", false);
    }

    public static void showDialog(Activity activity, String body, String title, final OnFeedbackCallbackListener onCallbackListener) {
        // The dialog is skipped for a finishing activity, so no callback fires and the flag stays
        // unset.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (onCallbackListener != null) {
                                onCallbackListener.onYes();
                            }
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    public interface OnFeedbackCallbackListener {
        public void onYes();
    }
}
