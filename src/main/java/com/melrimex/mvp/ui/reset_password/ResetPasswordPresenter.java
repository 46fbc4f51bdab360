/*
 * Drives a three-step password reset: request a reset by email, receive a token through an intent,
 * then submit a new password with that token. step records the visible panel (0 email, 1 code, 2
 * password) so restoreState can show it again. token carries the value from handleIntent to
 * submitNewPassword. Each request runs on the io scheduler, reports on the main thread and hides
 * the progress in both outcomes.
 */
package com.melrimex.mvp.ui.reset_password;

import android.content.Intent;
import android.os.Bundle;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.NetworkUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordPresenter extends BasePresenter<Object> {

    /**
     * Assigned only in restoreState, so restoreState must run after attachView and before
     * requestReset or submitNewPassword.
     */
    private ResetPasswordActivity view;
    private final ParkingRepository repository;
    /**
     * Only 0, 1 and 2 are handled in restoreState, and any other value leaves every panel hidden.
     */
    private int step = 0;
    private String token = "";

    ResetPasswordPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    void requestReset(final String email) {
        // The network and email checks run before any progress is shown, so an early return
        // changes nothing on screen except the message.
        if (NetworkUtils.isNetworkUnavailable(view)) {
            view.showError(1);
            return;
        }
        if (AppUtils.isInvalidEmail(email)) {
            view.showMessage(view.getString(R.string.incorrect_email));
            return;
        }

        view.showProgress();

        repository.requestPasswordReset(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideProgress();
                    step = 1;
                    view.hideAllLayouts();
                    view.showCodeLayout();
                }, error -> {
                    view.hideProgress();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(view, error));
                    error.printStackTrace();
                });
    }

    void submitNewPassword(String password) {
        // Length is counted in chars, so a 3-char password is rejected and a 4-char one passes.
        // The same 4 fills the message format.
        if (password.length() < 4) {
            view.showMessage(view.getString(R.string.password_length, 4));
            return;
        }

        view.showProgress();

        // Sends the token most recently stored by handleIntent.
        repository.changePassword(password, this.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideProgress();
                    view.onPasswordReset();
                }, error -> {
                    // The message shows the root cause's own text, not the ErrorMessages text used
                    // by requestReset.
                    Throwable t = AppUtils.rootCause(error);
                    view.hideProgress();
                    view.showMessage(view.getString(R.string.error_occurred) + ": " + t.getMessage() + ".");
                    error.printStackTrace();
                });
    }

    public void restoreState() {

        view = (ResetPasswordActivity) getView();
        view.hideAllLayouts();
        switch (step) {
            case 0:
                view.showEmailLayout();
                break;
            case 1:
                view.showCodeLayout();
                break;
            case 2:
                view.showPasswordLayout();
                break;
        }

        handleIntent(view.getIntent());
    }

    void handleIntent(Intent intent) {

        final Bundle b = intent.getExtras();
        if (b != null) {
            // An intent with extras but no token overwrites the stored token with the default, and
            // the check below then skips confirmation.
            this.token = b.getString("token", "");
            if (!this.token.isEmpty()) {
                view.showProgress();
                repository.confirmEmailToken(this.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            view.hideProgress();
                            // step moves to 2 only after the confirmation succeeds, so a failed
                            // confirmation leaves the earlier panel in place.
                            step = 2;
                            view.hideAllLayouts();
                            view.showPasswordLayout();
                        }, error -> {
                            Throwable t = AppUtils.rootCause(error);
                            view.hideProgress();
                            view.showMessage(view.getString(R.string.error_occurred) + ": " + t.getMessage() + ".");
                            error.printStackTrace();
                        });
            }
        }
    }

}
