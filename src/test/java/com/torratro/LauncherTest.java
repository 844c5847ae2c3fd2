/*
 * Starts the manifest's launcher as a device would and checks that the rules dialog appears, that
 * the signed-in name shows as the subtitle, and which screen or dialog each row opens. Moderators
 * get an extra moderation row.
 */
package com.torratro;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the manifest's launcher. */
public class LauncherTest extends ServerTestBase {

    /**
     * Row order for a moderator; an ordinary user's first four rows open the first four of these.
     */
    private static final Class<?>[] SCREENS = {AddQuestionScreenActivity.class, MyQuestionsListScreenActivity.class,
            MyAnswersListScreenActivity.class, TopUsersScreenActivity.class, ModerationListScreenActivity.class};

    @Test
    public void launcherShowsRulesAndRowsThatOpenEveryScreen() throws Exception {
        signIn(1, "Анна", false, false);

        final MainScreenActivity main = (MainScreenActivity) startLauncher();

        assertEquals(app.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals("Анна", main.getSupportActionBar().getSubtitle());
        // The rules have not been accepted yet, so launching shows them at once.
        assertEquals(app.getString(R.string.rules), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        // Rows 0 to 3 start screens; the fifth row of an ordinary user's five opens the name
        // dialog instead.
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, i);
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        list.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.change_name), shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText("Анна Новая");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Анна Новая".equals(main.getSupportActionBar().getSubtitle()));
        assertFalse(dialog.isShowing());

        // A second launch shows no new dialog, because the rules were accepted above.
        startLauncher();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void moderationRowOnlyForModerators() throws Exception {
        signIn(MODERATOR_ID, "Модератор", true, false);

        MainScreenActivity main = (MainScreenActivity) startLauncher();

        ListView list = (ListView) main.findViewById(android.R.id.list);
        // A moderator gets six rows, with moderation at position 4, in place of the name row.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.moderation), list.getAdapter().getItem(4));
        list.performItemClick(null, 4, 4);
        assertEquals(SCREENS[4].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
