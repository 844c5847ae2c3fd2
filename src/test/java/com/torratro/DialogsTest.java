package com.torratro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.torratro.dialog.ChangeNameDialog;
import com.torratro.util.RulesDialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change name, rules. */
public class DialogsTest extends ServerTestBase {

    @Test
    public void changeNameChecksSendsAndSaves() throws Exception {
        call("/question_ask.php", "uid", "9", "name", "Занят", "text", "Вопрос");
        signIn(5, "boris.old", false, false);
        Activity activity = Robolectric.buildActivity(AddQuestionScreenActivity.class).setup().get();
        final List<String> accepted = new ArrayList<String>();

        // Each accepted name is collected through the callback, so the test can wait until the
        // callback has run.
        new ChangeNameDialog(activity).show("boris.old", accepted::add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final EditText input = (EditText) shadowOf(dialog).getView();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The current name is preselected from 0 to 5, covering "boris".
        assertEquals(0, input.getSelectionStart());
        assertEquals(5, input.getSelectionEnd());
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);

        // An empty name, a leading dot, a slash and a question mark each keep OK disabled.
        for (String bad : new String[]{"", ".борис", "бо/рис", "бо?рис"}) {
            input.setText(bad);
            assertFalse(bad, ok.isEnabled());
        }

        input.setText("Занят");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // A taken name is refused by the server; the error appears on the field and the dialog
        // stays open.
        waitFor(() -> input.getError() != null);
        assertEquals(app.getString(R.string.nick_is_busy), input.getError().toString());
        assertTrue(dialog.isShowing());

        // Surrounding spaces are trimmed: the callback and the saved preference both get "Борис
        // Новый".
        input.setText("  Борис Новый ");
        ok.performClick();
        waitFor(() -> !accepted.isEmpty());
        assertEquals("Борис Новый", accepted.get(0));
        SharedPreferences preferences = app.getSharedPreferences("access:settings", 0);
        assertEquals("Борис Новый", preferences.getString("userName", null));
        assertTrue(preferences.getString("avatarURL", "").startsWith(server.getUrl() + "/avatar.png?email="));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rulesShowUntilAccepted() {
        Activity activity = Robolectric.buildActivity(AddQuestionScreenActivity.class).setup().get();

        RulesDialogHelper.checkHelpDialog(activity);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rules), shadowOf(first).getTitle().toString());
        // Cancelling does not count as acceptance, so the next check shows a new dialog.
        first.cancel();

        RulesDialogHelper.checkHelpDialog(activity);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        press(second, AlertDialog.BUTTON_POSITIVE);

        RulesDialogHelper.checkHelpDialog(activity);
        // After OK, a further check shows nothing, so the latest dialog is still the second one.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }
}
