/*
 * Tests that DKDialogHelper's dialogs report the chosen index to the game, together with the
 * dialog's pointer, through the dialog native shadow. It also checks that an unanswered dialog
 * comes back after the activity resumes. In these cases two or three choices are shown as buttons
 * and four as a list. Answered and cancelled dialogs leave the static g_dialogs list.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.GameNatives;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.Dialogs.class)
public class DKDialogHelperTest {
    /**
     * Shows a dialog with the given buttons, fireOnHide index and pointer, idles the looper so the
     * dialog gets built, and returns the latest alert dialog.
     */
    private static AlertDialog show(String[] buttons, int fireOnHide, long ptr) {
        DKDialogHelper.showDialog("Title", "Message", "", buttons, fireOnHide, false, ptr);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachChoiceReachesTheGameWithItsIndex() {
        ActivityController<ChoicesActivity> controller = Robolectric.buildActivity(ChoicesActivity.class).setup();
        // Reset after setup so only this test's dialog clicks are recorded.
        GameNatives.reset();
        DKDialogHelper.g_dialogs.clear();

        AlertDialog two = show(new String[] {"Yes", "No"}, 0, 41L);
        assertEquals("Message", shadowOf(two).getMessage());
        assertEquals(List.of(two), DKDialogHelper.g_dialogs);
        // With two buttons, the negative button is index 1.
        two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With three buttons, the neutral button is index 2.
        show(new String[] {"A", "B", "C"}, 0, 42L).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog list = show(new String[] {"A", "B", "C", "D"}, 0, 43L);
        assertEquals(4, shadowOf(list).getItems().length);
        assertTrue(list.getListView().isShown());
        shadowOf(list).clickOnItem(3);
        // Cancelling reports the fireOnHide value, here 7, in place of a button index.
        show(new String[] {"OK"}, 7, 44L).cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("DialogClick 41 1", "DialogClick 42 2", "DialogClick 43 3", "DialogClick 44 7"), GameNatives.calls);
        // Every dialog that was answered or cancelled has left g_dialogs.
        assertTrue(DKDialogHelper.g_dialogs.isEmpty());

        // A dialog still waiting for an answer is shown again when the activity resumes.
        AlertDialog pending = show(new String[] {"OK"}, 0, 45L);
        pending.hide();
        assertFalse(pending.isShowing());
        controller.pause().resume();
        assertTrue(pending.isShowing());
        // Cleared so the pending dialog does not reach other tests.
        DKDialogHelper.g_dialogs.clear();
    }
}
