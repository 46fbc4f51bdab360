/*
 * Reads the notification flag from the repository session into the view. On a change it saves the
 * flag locally and reports it to the server along with the current Firebase Instance ID token.
 */
package com.melrimex.mvp.ui.settings;

import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

import rx.schedulers.Schedulers;

class SettingsPresenter extends BasePresenter<SettingsActivity> {

    private final ParkingRepository dataManager;
    private SettingsActivity activity;

    SettingsPresenter(ParkingRepository dataManager) {

        this.dataManager = dataManager;
    }

    @Override
    public void attachView(SettingsActivity view) {
        super.attachView(view);

    }

    /**
     * Needs attachView first, because getView supplies the activity used here.
     */
    public void loadNotificationSetting() {
        activity = getView();
        boolean notificationsOn = dataManager.getSession().isNotificationsEnabled();
        activity.setNotificationsChecked(notificationsOn);
    }

    void updateNotifications(boolean enabled) {
        // The token arrives asynchronously. If the task fails, the callback returns and no server
        // update is sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) return;

            String fbToken = Objects.requireNonNull(task.getResult()).getToken();

            dataManager.updateFcmStatus(fbToken, enabled)
                    .subscribeOn(Schedulers.io())
                    .subscribe(r -> {
                    }, Throwable::printStackTrace);
        });
        // This runs before the token callback, so the local flag is saved whatever happens to the
        // server call.
        dataManager.getSession().setNotificationsEnabled(enabled);

    }
}
