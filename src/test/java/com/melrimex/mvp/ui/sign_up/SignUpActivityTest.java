/*
 * Runs SignUpActivity under Robolectric against the shared StubServer. A valid email and password
 * create the account, sign the session in with the server's id and token, open the map and finish
 * the screen. A malformed email and a short password are refused before any "email_sign_up" call,
 * while an email already registered is refused by the server, whose message is shown and leaves
 * the user signed out. signUp idles the main looper after each click so that local refusals can be
 * read at once.
 */
package com.melrimex.mvp.ui.sign_up;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up with email: a new account on the server, then the map; the same checks as
 * sign-in and the server's refusal of a taken email.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private final StubServer server = TestBoilerplateApplication.server();

    private static void signUp(SignUpActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_up_button).performClick();
        // Idling makes the toast of a local refusal readable straight after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheMap() {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);

        signUp(activity, "new@x.example", "pass1");

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // b_type 2 matches the value that email sign-in passes to the map.
        assertEquals(2, map.getIntExtra("b_type", 0));
        // The server keeps the MD5 of the password; lower-casing makes the comparison ignore hex
        // letter case.
        assertEquals(StubServer.md5("pass1"), server.account("new@x.example").password.toLowerCase());
        assertEquals(server.account("new@x.example").id, repository().getCurrentUser().userId);
        assertEquals(server.account("new@x.example").token, repository().getCurrentUser().userToken);
        // The sign-up screen finishes once the map is opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpChecksTheFieldsAndShowsTheServerRefusal() {
        server.addAccount("taken@x.example", "pass1");
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);

        // "taken" has no domain and fails the email check before the password is looked at.
        signUp(activity, "taken", "pass1");
        assertEquals(activity.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        signUp(activity, "taken@x.example", "abc");
        assertEquals(activity.getString(R.string.password_length, 4), ShadowToast.getTextOfLatestToast());
        // Neither local refusal reached the server.
        assertTrue(server.calls("email_sign_up").isEmpty());

        signUp(activity, "taken@x.example", "pass2");
        // An earlier toast is already shown, so the wait needs both a server call and a toast with
        // ": ", the form of a server refusal.
        waitFor(() -> !server.calls("email_sign_up").isEmpty() && ShadowToast.getTextOfLatestToast().contains(":"));
        assertEquals(activity.getString(R.string.error_occurred) + ": This email is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused sign-up leaves no session behind.
        assertFalse(repository().isSignedIn());
    }
}
