/*
 * Drives the sign-in screen for SignInActivity through a ParkingRepository. updateView caches the
 * attached activity in view and sets which controls are shown, so it must run after attachView and
 * before any other method. Each sign-in runs the provider sign-in, then FCM token registration,
 * then account sync on the io scheduler, with results delivered on the main thread. On success a
 * provider-specific step stores the user name and opens the map; on error progress is hidden and a
 * message shown. logout and shareAccount follow the same progress and error pattern.
 */
package com.melrimex.mvp.ui.sign_in;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.api.model.LoginResponse;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.NetworkUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInPresenter extends BasePresenter<Object> {

    private final ParkingRepository dataManager;
    /**
     * Null until updateView runs, and every other method dereferences it.
     */
    private SignInActivity view;

    SignInPresenter(ParkingRepository dataManager) {

        this.dataManager = dataManager;
    }


    public void updateView() {
        // The presenter is typed on Object, so the attached view has to be cast; attaching any
        // other type throws ClassCastException here.
        view = (SignInActivity) getView();
        boolean validSession = dataManager.isSignedIn();
        if (validSession) {
            view.showShareLayout();
            view.showLogoutButton();
            view.hideEmailSignIn();
        } else {
            view.hideShareLayout();
            view.hideLogoutButton();
            view.showEmailSignIn();
        }

        view.updateFacebookButton(validSession);
        view.updateGoogleButton(validSession);
    }

    private void requestFacebookProfile() {
        // Uses the token stored by fbLogin. The callback saves the email in the background, stores
        // the name and opens the map with it. A missing field aborts those steps with a printed
        // JSONException.
        GraphRequest request = GraphRequest.newMeRequest(view.accessToken, (object, response) -> {
            try {
                String email = object.getString("email");
                dataManager.saveEmail(email)
                        .subscribeOn(Schedulers.io())
                        .subscribe(r -> {
                        }, Throwable::printStackTrace);
                dataManager.getSession().setUserName(object.getString("name"));
                view.openMapScreen(object.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        Bundle parameters = new Bundle();
        // Limits the Graph response to the three fields read above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The name is stored and the map opened before the email save starts. That save runs on io,
     * and its errors are only printed.
     */
    private void handleGoogleAccount(GoogleSignInAccount acct) {
        String name = acct.getDisplayName();
        dataManager.getSession().setUserName(name);
        view.openMapScreen(name);
        String email = acct.getEmail();
        dataManager.saveEmail(email)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                }, Throwable::printStackTrace);
    }

    void signInWithEmail(String email, String pass) {
        // The checks run in order: connectivity, email format, then length. For example, a
        // three-character password fails against min 4, and the message shows 4.
        if (hasNoConnection()) return;

        if (AppUtils.isInvalidEmail(email)) {
            view.showMessage(view.getString(R.string.incorrect_email));
            return;
        }

        int min = 4;
        if (pass.length() < min) {
            view.showMessage(view.getString(R.string.password_length, min));
            return;
        }

        view.showProgress();

        // Each flatMap waits for the previous step, so a failure anywhere skips the rest and goes
        // to the error handler. Success opens the map with an empty name.
        dataManager.signInWithEmail(email, pass)
                .flatMap(result -> dataManager.registerFcmToken())
                .flatMap(result -> dataManager.syncAccountData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.hideProgress();
                    view.openMapScreen("");
                }, e -> {
                    view.hideProgress();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }

    /**
     * Called from the Facebook callback after fbLogin has already checked connectivity, so the
     * check is not repeated here.
     */
    void signInWithFacebook(String userId, String token) {
        view.showProgress();

        dataManager.signInWithFacebook(userId, token)
                .flatMap(result -> dataManager.registerFcmToken())
                .flatMap(response -> dataManager.syncAccountData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    view.hideProgress();
                    requestFacebookProfile();
                }, e -> {
                    view.hideProgress();
                    // Clears the Facebook SDK session, so isFacebookLinked reports false after a
                    // failed server sign-in.
                    LoginManager.getInstance().logOut();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }


    /**
     * The lambda captures acct so handleGoogleAccount can read its name and email once the chain
     * succeeds.
     */
    void signInWithGoogle(GoogleSignInAccount acct) {
        view.showProgress();

        dataManager.signInWithGoogle(acct.getIdToken())
                .flatMap(result -> dataManager.registerFcmToken())
                .flatMap(result -> dataManager.syncAccountData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    view.hideProgress();
                    handleGoogleAccount(acct);
                }, e -> {
                    view.hideProgress();
                    LoginManager.getInstance().logOut();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }

    void logout() {
        view.showProgress();
        // On success the Facebook session ends. If a connected Google client exists, its sign-out
        // finishes before the activity is recreated; otherwise the activity is recreated directly.
        // Recreation reruns onCreate and updateView against the repository's new state.
        dataManager.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    view.hideProgress();
                    LoginManager.getInstance().logOut();
                    if (view.googleApiClient != null && view.googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(view.googleApiClient).setResultCallback(status -> view.recreate());
                    } else {
                        view.recreate();
                    }

                }, e -> {
                    view.hideProgress();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }

    void shareAccount() {
        if (hasNoConnection()) return;

        view.showProgress();
        dataManager.shareAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    view.hideProgress();
                    // The stored user name decides between the named and anonymous share text.
                    view.showShareChooser(pair, dataManager.getSession().getUserName());
                }, e -> {
                    view.hideProgress();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }

    /**
     * Linked only when a current Facebook token exists and the stored login data has a non-empty
     * fbId. An exception from the token lookup counts as no token.
     */
    boolean isFacebookLinked() {
        LoginResponse userData = dataManager.getSession().getIdData();
        AccessToken accessToken = null;
        try {
            accessToken = AccessToken.getCurrentAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(accessToken != null && userData != null) {
            String fbId = userData.fbId;
            return fbId != null && !fbId.isEmpty();
        }
        return false;
    }

    /**
     * Unlike the Facebook check, this looks only at the stored gId.
     */
    boolean isGoogleLinked() {
        LoginResponse userData = dataManager.getSession().getIdData();
        if(userData != null) {
            String id = userData.gId;
            return id != null && !id.isEmpty();
        }
        return false;
    }


    /**
     * Shows the view's error with code 1 when offline; callers return when this is true.
     */
    boolean hasNoConnection() {
        if (NetworkUtils.isNetworkUnavailable(view)) {
            view.showError(1);
            return true;
        }
        return false;
    }
}
