/*
 * Declares ActionCallback, the one-method interface dialogs use to hand a result value back.
 */
package com.torratro.dialog;

import android.content.Context;

public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public interface ActionCallback<T> {
        void onProcessAction(T value);
    }

}
