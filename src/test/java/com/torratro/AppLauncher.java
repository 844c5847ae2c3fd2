package com.torratro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the API server stand-in, then the manifest's launcher (the main screen) under
 * Robolectric with the user from the command line signed in, prints its rows, taps "my questions"
 * and prints what that screen shows. Not part of the tests:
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

        System.out.println("API server stand-in: " + server.getUrl());
        Activity main = startLauncher();
        ListView rows = print(main);

        // Taps the main screen's "my questions" row and starts the screen it opens.
        rows.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> ask == null || list.getAdapter().getCount() > 0);
        print(activity);
    }

    private static ListView print(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder("Row " + (i + 1) + ":");
            texts(list.getAdapter().getView(i, null, list), row);
            System.out.println(row);
        }
        return list;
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
