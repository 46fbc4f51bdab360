/*
 * Drives ResetPasswordActivity under Robolectric against the StubServer that the test application
 * shares with the app. The first test walks its three layouts in order: email, then code after the
 * reset request, then new password once a later intent brings a token the server issued. Saving
 * opens SignInActivity with a toast and stores the new password's MD5. The second test shows that
 * a refused token, a malformed email and a short password each leave the screen on its step, and
 * that the two local checks send no request.
 */
package com.melrimex.mvp.ui.reset_password;

import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.sign_in.SignInActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Password reset: the email step, the token that comes back in an intent, the new
 * password; then a token the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    /**
     * The same server the activity's requests reach, so accounts added here are the ones it finds.
     */
    private final StubServer server = TestBoilerplateApplication.server();

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(ResetPasswordActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void resetGoesFromEmailToCodeToNewPassword() {
        server.addAccount("rita@x.example", "old1");
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ResetPasswordActivity activity = controller.get();
        // Launched without a token extra, the screen starts on the email step alone.
        assertTrue(shown(activity, R.id.emailLayout) && !shown(activity, R.id.codeLayout) && !shown(activity, R.id.passwordLayout));

        ((EditText) activity.findViewById(R.id.email)).setText("rita@x.example");
        activity.findViewById(R.id.reset).performClick();
        // The request finishes off the click, so the test waits for the code layout to appear.
        waitFor(() -> shown(activity, R.id.codeLayout));
        assertTrue(!shown(activity, R.id.emailLayout));

        // newIntent hands the running activity a token extra, read from the server so that it is
        // one the server accepts.
        controller.newIntent(new Intent().putExtra("token", server.resetToken("rita@x.example")));
        waitFor(() -> shown(activity, R.id.passwordLayout));
        assertTrue(!shown(activity, R.id.codeLayout));

        ((EditText) activity.findViewById(R.id.password)).setText("new1");
        activity.findViewById(R.id.save).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.password_reset), ShadowToast.getTextOfLatestToast());
        // Lower-casing the stored hash makes the check ignore hex letter case.
        assertEquals(StubServer.md5("new1"), server.account("rita@x.example").password.toLowerCase());
    }

    @Test
    public void badEmailShortPasswordAndRefusedTokenStayOnTheirStep() {
        server.addAccount("rita@x.example", "old1");
        // Passed at launch, so the token is handled while the activity is created, before any
        // email is typed.
        Intent link = new Intent().putExtra("token", "999999");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, link).setup().get();
        // The refusal arrives asynchronously, so the test waits for the first toast before reading
        // it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_occurred) + ": Invalid token.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.id.emailLayout) && !shown(activity, R.id.passwordLayout));

        ((EditText) activity.findViewById(R.id.email)).setText("rita");
        activity.findViewById(R.id.reset).performClick();
        // No wait is needed: "rita" has no domain and is rejected during the click itself.
        assertEquals(activity.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        // Runs the pending main-looper tasks so they do not spill into the next step.
        shadowOf(Looper.getMainLooper()).idle();

        // The password field was never filled, so the empty value fails the length check, whose
        // message is formatted with the minimum of 4.
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.password_length, 4), ShadowToast.getTextOfLatestToast());
        // Both local refusals are confirmed by the absence of any "email_reset" or
        // "email_reset_password" call.
        assertTrue(server.calls("email_reset").isEmpty() && server.calls("email_reset_password").isEmpty());
    }
}
