/*
 * Drives BaseActivity's showError through one hosted screen. The test checks the toast for code 1,
 * then the sign-in prompt: it is reused while it is showing, and after dismissal code 3 gets a
 * different prompt whose positive button starts the sign-in screen.
 */
package com.melrimex.mvp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrimex.mvp.R;
import com.melrimex.mvp.ui.settings.SettingsActivity;
import com.melrimex.mvp.ui.sign_in.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shared error handling of every screen: code 1 is a toast, codes 2 and 3 the sign-in prompt
 * (one at a time), whose button opens the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void errorCodesShowTheInternetToastOrOneSignInPrompt() {
        // setupActivity runs the screen through to resumed, so dialogs can be shown on it.
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        activity.showError(1);
        assertEquals(activity.getString(R.string.message_internet_error), ShadowToast.getTextOfLatestToast());

        activity.showError(2);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.message_sign_in_error), ((TextView) prompt.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dialogText).getVisibility());

        activity.showError(3);
        // With the first prompt still showing, code 3 creates no new dialog, so the latest dialog
        // is the same object.
        assertSame(prompt, ShadowDialog.getLatestDialog());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the posted dismissal so that isShowing reports it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        activity.showError(3);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Code 3 with no prompt up gets its own title and hides the body text, unlike the code 2
        // prompt.
        assertEquals(activity.getString(R.string.you_need_to_sign_in_to_accept_cars), ((TextView) second.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.dialogText).getVisibility());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of opening the screen, so the test checks
        // its target class.
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
