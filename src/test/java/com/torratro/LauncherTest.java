package com.torratro;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherTest extends ServerTestBase {

    @Test
    public void launcherFromManifestShowsMyQuestions() throws Exception {
        signIn(1, "Анна", false, false);

        Activity activity = startLauncher();

        assertEquals(MyQuestionsListScreenActivity.class, activity.getClass());
        assertEquals("Мои вопросы", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }
}
