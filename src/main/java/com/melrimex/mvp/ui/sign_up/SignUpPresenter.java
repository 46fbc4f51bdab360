/*
 * Checks sign-up input on the calling thread, then runs account creation, FCM token registration
 * and account sync one after another on an io thread, reporting back to the attached
 * SignUpActivity. The first failed check shows its message and stops, so no server call is made.
 * The subscription is kept so that detachView can cancel a chain still running when the activity
 * goes away.
 */
package com.melrimex.mvp.ui.sign_up;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.NetworkUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Creates an account with email and password. The checks are those of email sign-in: connection,
 * email format, then a password of at least four characters.
 */
public class SignUpPresenter extends BasePresenter<SignUpActivity> {

    /**
     * Every server step of the chain goes through this repository, which is passed in through the
     * constructor.
     */
    private final ParkingRepository dataManager;
    /**
     * Holds the chain of the most recent signUp call; it stays null while no input has passed the
     * checks.
     */
    private Subscription subscription;

    SignUpPresenter(ParkingRepository dataManager) {
        this.dataManager = dataManager;
    }

    void signUp(String email, String pass) {
        SignUpActivity view = getView();
        // Code 1 is the shared internet-error toast of every screen.
        if (NetworkUtils.isNetworkUnavailable(view)) {
            view.showError(1);
            return;
        }
        if (AppUtils.isInvalidEmail(email)) {
            view.showMessage(view.getString(R.string.incorrect_email));
            return;
        }
        int min = 4;
        // String length, so "abc" (3) is refused and "abcd" (4) passes; min is also passed into
        // the message so it shows the same 4.
        if (pass.length() < min) {
            view.showMessage(view.getString(R.string.password_length, min));
            return;
        }

        // Each flatMap starts its step only after the previous one emits; an error in any step
        // skips the rest and goes to the error handler. subscribeOn moves the work to io, and
        // observeOn brings the callbacks back to the main thread for the view calls.
        view.showProgress();
        // After the sign-up the new session registers its FCM token
        // and syncs like a signed-in one.
        subscription = dataManager.signUpWithEmail(email, pass)
                .flatMap(result -> dataManager.registerFcmToken())
                .flatMap(result -> dataManager.syncAccountData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Progress is hidden on both outcomes so the spinner never stays up.
                    view.hideProgress();
                    view.openMapScreen();
                }, e -> {
                    view.hideProgress();
                    // ErrorMessages gives the server status text for an HTTP error, the network
                    // text for an IOException, otherwise the cause's message.
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, e));
                    e.printStackTrace();
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unsubscribing stops the callbacks that would otherwise reach a detached view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
