/*
 * Runs SignInActivity under Robolectric against the StubServer shared by the test application.
 * logIn types and clicks, then idles the main looper so that synchronous refusals show as toasts.
 * completeLoginScreen plays the login screen that a Facebook or Google button starts for a result
 * and feeds its result back to the activity. awaitStarted then takes the next started intent,
 * usually the map. Static accounts on the login screens persist between tests and are cleared in
 * tearDown.
 */
package com.melrimex.mvp.ui.sign_in;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in: email, Facebook and Google sign-in, logout and the share-account
 * link, against the server stand-in; then the email checks and the error branches.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * The same server the app's requests reach; accounts and cars added here are what sign-in
     * finds.
     */
    private final StubServer server = TestBoilerplateApplication.server();

    @After
    public void tearDown() {
        // The login-screen accounts are static, so one left set would sign in later tests; a null
        // Facebook id makes the next screen cancel.
        FacebookActivity.setAccount(null, null, null, null);
        SignInHubActivity.setAccount(null);
    }

    private static void logIn(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button_email).performClick();
        // Idling the looper makes a local refusal's toast readable straight after return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the intent, not just a look, so a later call sees the one after it.
     */
    private static Intent awaitStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Completes the stand-in login screen that the sign-in button started for a result. */
    private static void completeLoginScreen(Activity activity, Class<? extends Activity> screen) {
        // The request records the intent the button passed to startActivityForResult;
        // receiveResult later uses it to find the request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        // Robolectric also lists that intent among plain started activities; popping it here lets
        // awaitStarted find the map intent instead.
        shadowOf(activity).getNextStartedActivity();
        // Only onCreate is run, since the login screen sets its result and finishes there.
        Activity login = Robolectric.buildActivity(screen, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void emailSignInRegistersTheTokenAndOpensTheMapWithAWelcome() {
        server.addAccount("ann@x.example", "pass1");
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emailSignIn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_button).getVisibility());

        logIn(activity, "ann@x.example", "pass1");

        Intent map = awaitStarted(activity);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Email sign-in opens the map with b_type 2 and an empty fb_name.
        assertEquals(2, map.getIntExtra("b_type", 0));
        assertEquals("", map.getStringExtra("fb_name"));
        assertEquals(server.account("ann@x.example").id, repository().getCurrentUser().userId);
        // After sign-in the FCM token is saved under the new user's id, as the first
        // "save_fcm_token" call.
        assertEquals(String.valueOf(server.account("ann@x.example").id), server.calls("save_fcm_token").get(0).get("user_id"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void emailSignInChecksTheEmailFirstThenAPasswordOfFour() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);

        logIn(activity, "ann@x", "pass1");
        assertEquals(activity.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());

        logIn(activity, "ann@x.example", "abc");
        assertEquals(activity.getString(R.string.password_length, 4), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("email_sign_in").isEmpty());
    }

    @Test
    public void refusedSignInShowsTheServerMessageAndStays() {
        server.addAccount("ann@x.example", "pass1");
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);

        logIn(activity, "ann@x.example", "wrong");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refusal toast joins the error text and the server's message with ": ".
        assertEquals(activity.getString(R.string.error_occurred) + ": Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(repository().isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void offlineSignInShowsTheInternetErrorWithoutACall() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the error comes straight from
        // the click.
        shadowOf(cm).setActiveNetworkInfo(null);

        logIn(activity, "ann@x.example", "pass1");
        assertEquals(activity.getString(R.string.message_internet_error), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("email_sign_in").isEmpty());
    }

    @Test
    public void facebookAndGoogleSignInOpenTheMapWithTheProfileName() {
        // Set before the click so the login screen returns this user; "Fay Bee" reaches fb_name
        // through the profile looked up with "fb-token".
        FacebookActivity.setAccount("fb-7", "fb-token", "Fay Bee", "fay@x.example");
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        activity.findViewById(R.id.login_button).performClick();
        completeLoginScreen(activity, FacebookActivity.class);

        Intent map = awaitStarted(activity);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Fay Bee", map.getStringExtra("fb_name"));
        // The server records the Facebook id "fb-7" on the account the session now points at.
        assertEquals("fb-7", server.accounts.get(repository().getCurrentUser().userId).fbId);

        SignInHubActivity.setAccount(new GoogleSignInAccount("g-7", "Gus Lee", "gus@x.example", "g-id-token"));
        // Clears the id data kept by the Facebook sign-in before the second screen opens.
        repository().getSession().setIdData(null);
        SignInActivity google = Robolectric.setupActivity(SignInActivity.class);
        google.findViewById(R.id.google_sign_in_button).performClick();
        completeLoginScreen(google, SignInHubActivity.class);

        assertEquals("Gus Lee", awaitStarted(google).getStringExtra("fb_name"));
        // The Google account is stored under its id token, "g-id-token", not "g-7".
        assertEquals("g-id-token", server.accounts.get(repository().getCurrentUser().userId).gId);
    }

    @Test
    public void logoutEndsTheSessionAndShowsEmailSignInAgain() {
        StubServer.Account lou = signedIn("lou@x.example");
        StubServer.Car blue = server.addCar(lou, "Blue");
        // Parks the car with a time 600 before StubServer.now(), then adds a concierge offer of
        // 30, so the refresh below has cars and a summary to load.
        server.park(blue, 501, StubServer.now() - 600);
        server.addOffer(blue, 30);
        repository().refreshCurrentUser().subscribe();
        // The refresh runs asynchronously; the activity is built only once the summary has
        // arrived.
        waitFor(() -> repository().getCarsSummary() != null);
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        // Signed in, the screen hides email sign-in and shows the share layout.
        assertEquals(View.GONE, activity.findViewById(R.id.emailSignIn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());

        activity.findViewById(R.id.logout_button).performClick();

        waitFor(() -> !repository().isSignedIn());
        waitFor(() -> controller.get().findViewById(R.id.emailSignIn).getVisibility() == View.VISIBLE);
        // the signed-out sync drops the cars and the concierge offer
        waitFor(() -> repository().getCarsSummary() == null);
        assertTrue(repository().getCars().isEmpty());
        assertEquals(View.GONE, controller.get().findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void shareAccountOffersTheLoginLinkOfTheAccount() {
        StubServer.Account account = signedIn("sam@x.example");
        repository().getSession().setUserName("Sam");
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);

        activity.findViewById(R.id.shareAccount).performClick();

        Intent chooser = awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected link fragment, e.g. share token "k3q9xyz" and id 12 give "t=a&s=k3q9&i=12";
        // only the first four token characters are used.
        String link = "t=a&s=" + account.shareToken.substring(0, 4) + "&i=" + account.id;
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The shared text opens with the session's user name and a space.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sam "));
    }
}
