/*
 * Runs the sign-in screen: the email and password form, Facebook and Google sign-in, logout and
 * account sharing. The activity only shows and hides views and starts intents. The injected
 * presenter decides visibility in updateView and runs every sign-in, logout and share call, then
 * calls back into openMapScreen, showShareChooser and the show/hide methods. Facebook and Google
 * results come back through onActivityResult, which hands them to the Facebook callback manager
 * and, for request code 9001, to handleGoogleSignInResult.
 */
package com.melrimex.mvp.ui.sign_in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.model.Pair;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.ui.reset_password.ResetPasswordActivity;
import com.melrimex.mvp.ui.sign_up.SignUpActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;

import timber.log.Timber;

public class SignInActivity extends BaseActivity implements MvpView, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    SignInPresenter presenter;
    /**
     * Built only in updateGoogleButton for a signed-out session, so it stays null when the screen
     * opens signed in. The presenter reads it during logout.
     */
    GoogleApiClient googleApiClient;

    /**
     * Set on Facebook login success and read by the presenter's Graph profile request.
     */
    AccessToken accessToken;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(this);
        callbackManager = CallbackManager.Factory.create();
        setupActionBar(this);

        // attachView has to come first because updateView reads the activity back through getView.
        presenter.attachView(this);
        presenter.updateView();
    }

    void showShareLayout() {
        View view = findViewById(R.id.share_layout);
        view.setVisibility(View.VISIBLE);
    }


    void hideShareLayout() {
        View view = findViewById(R.id.share_layout);
        view.setVisibility(View.GONE);
    }

    void showLogoutButton() {
        View view = findViewById(R.id.logout_button);
        view.setVisibility(View.VISIBLE);
    }

    void hideLogoutButton() {
        View view = findViewById(R.id.logout_button);
        view.setVisibility(View.GONE);
    }

    void showEmailSignIn() {
        View view = findViewById(R.id.emailSignIn);
        view.setVisibility(View.VISIBLE);
    }

    void hideEmailSignIn() {
        View view = findViewById(R.id.emailSignIn);
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the map with a fixed b_type of 2 and the display name; email sign-in passes an empty
     * name.
     */
    void openMapScreen(String name) {
        Intent intent = new Intent(this, MapActivity.class);
        Bundle data = new Bundle();
        data.putInt("b_type", 2);
        data.putString("fb_name", name);
        intent.putExtras(data);
        startActivity(intent);
    }

    @OnClick(R.id.forgot_password)
    public void forgotPassword(View view) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * When signed in, the login button is hidden. The linked marker is shown only if the presenter
     * finds both a Facebook token and a stored Facebook id; otherwise it keeps its layout
     * visibility. When signed out, the marker is hidden and the button shown.
     */
    void updateFacebookButton(boolean validSession) {
        View fbButton = findViewById(R.id.login_button);
        View linked = findViewById(R.id.linkedToFb);
        if (validSession) {
            fbButton.setVisibility(View.GONE);
            if (presenter.isFacebookLinked())
                linked.setVisibility(View.VISIBLE);
        } else {
            linked.setVisibility(View.GONE);
            fbButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same pattern as the Facebook button. For a signed-out session it also builds the
     * Google client that startGoogleSignIn uses.
     */
    void updateGoogleButton(boolean validSession) {
        View gButton = findViewById(R.id.google_sign_in_button);
        View linked = findViewById(R.id.linkedToGoogle);
        if (validSession) {
            gButton.setVisibility(View.GONE);
            if (presenter.isGoogleLinked())
                linked.setVisibility(View.VISIBLE);
        } else {
            linked.setVisibility(View.GONE);
            gButton.setVisibility(View.VISIBLE);

            // Asks for the email and an ID token for the web client id; the presenter sends that
            // token on to the repository.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();

            // An auto-managed client connects and disconnects with this activity's lifecycle and
            // reports failures to onConnectionFailed.
            GoogleApiClient.Builder gApiBuilder = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this);
            gApiBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = gApiBuilder.build();

            // Clicks go to onClick, which is the only path into startGoogleSignIn.
            gButton.setOnClickListener(this);
        }
    }

    private void startGoogleSignIn() {
        if (presenter.hasNoConnection()) return;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // onActivityResult compares against 9001 to recognise the Google result.
        startActivityForResult(signInIntent, 9001);
    }

    // FB sign in
    public void fbLogin(View view) {
        if (presenter.hasNoConnection()) return;

        // Starts the Facebook login with only the email permission. The callback registered next
        // gets the outcome once onActivityResult passes the result to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Stored so requestFacebookProfile can query the Graph API after the server
                // sign-in finishes.
                accessToken = loginResult.getAccessToken();
                String userId = loginResult.getAccessToken().getUserId();
                String token = loginResult.getAccessToken().getToken();
                presenter.signInWithFacebook(userId, token);
            }


            // A cancelled login is only logged and leaves the screen as it is.
            @Override
            public void onCancel() {
                Timber.e("wtf");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
    }

    @OnClick(R.id.login_button_email)
    public void logInEmail(View view) {
        EditText emailEdit = (EditText) findViewById(R.id.email);
        EditText passEdit = (EditText) findViewById(R.id.password);
        // The raw field text is passed on; the presenter checks the email format and password
        // length.
        presenter.signInWithEmail(emailEdit.getText().toString(), passEdit.getText().toString());
    }

    @OnClick(R.id.logout_button)
    public void logout(View view) {
        presenter.logout();
    }

    /**
     * Required as the failure listener passed to enableAutoManage; it takes no action.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When offline this returns before super and before forwarding, so neither a Facebook nor
        // a Google result is processed.
        if (presenter.hasNoConnection()) return;

        super.onActivityResult(requestCode, resultCode, data);

        // Delivers the result to the Facebook callback registered in fbLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data); // FB

        if (requestCode == 9001) {  // Google Sign In
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button uses this listener; any other id falls through with no action.
        switch (view.getId()) {
            case R.id.google_sign_in_button:
                startGoogleSignIn();
                break;
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in does nothing further.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            presenter.signInWithGoogle(acct);
        }
    }

    @OnClick(R.id.shareAccount)
    public void shareAccount(View view) {
        presenter.shareAccount();
    }

    @OnClick(R.id.sign_up)
    public void signUp(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }


    /**
     * Shares a link built from the first four characters of pair.text and from pair.index. For
     * example, text abcdef and index 7 give s=abcd&i=7. Text shorter than four characters makes
     * substring throw.
     */
    public void showShareChooser(Pair pair, String name) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        String shareUrl = "https://www.app-share.example/p?t=a&s=" + pair.text.substring(0, 4) + "&i=" + pair.index;

        // An empty name selects the anonymous wording, which has no name placeholder.
        if (name.isEmpty())
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_account_text_anon, shareUrl));
        else
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_account_text, name, shareUrl));

        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_account_title));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

}
