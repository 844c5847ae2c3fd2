package com.torratro;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app: the API server stand-in, then the manifest's launcher under Robolectric with the
 * user from the command line signed in, and prints what the screen shows. Not part of the tests:
 *
 * mvn -B -q test -Dtest=AppLauncher -Duid=1 -Duname=Анна -Dask="Вопрос для начала"
 *
 * -Dask, when given, first asks that question on the stand-in as the user.
 */
public class AppLauncher extends ServerTestBase {

    @Test
    public void launch() throws Exception {
        long uid = Long.getLong("uid", 1);
        String name = System.getProperty("uname", "");
        final String ask = System.getProperty("ask");
        signIn(uid, name, false, false);
        if (ask != null) {
            call("/question_ask.php", "uid", String.valueOf(uid), "name", name, "text", ask);
        }

        Activity activity = startLauncher();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> ask == null || list.getAdapter().getCount() > 0);

        System.out.println("API server stand-in: " + server.getUrl());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder("Row " + (i + 1) + ":");
            texts(list.getAdapter().getView(i, null, list), row);
            System.out.println(row);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
