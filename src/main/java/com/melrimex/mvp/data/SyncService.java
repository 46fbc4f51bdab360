/*
 * Syncs ribots through ParkingRepository on an IO thread whenever the service is started, and
 * skips the work when there is no network. One sync subscription is held in a field: each start
 * ends the previous subscription before subscribing again, and onDestroy ends the last one. Each
 * run stops the service for its own start id when it completes or fails.
 */
package com.melrimex.mvp.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.util.NetworkUtils;
import com.melrimex.mvp.util.RxUtils;

import rx.Observer;
import rx.Subscription;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SyncService extends Service {

    ParkingRepository dataManager;
    /**
     * Holds the latest sync subscription; it stays null until a start finds a network.
     */
    private Subscription syncSubscription;

    public SyncService() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SyncService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BoilerplateApplication.get(this).getComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        // Ends any sync still in flight so it does not keep running after the service is
        // destroyed.
        if (syncSubscription != null) syncSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Timber.d("Starting sync...");

        // Checks for active internet connection
        if (NetworkUtils.isNetworkUnavailable(SyncService.this)) {
            Timber.d("Sync canceled, connection not available");
            stopSelf(startId);
            // NOT_STICKY: with no network there is nothing to resume, so the system need not
            // restart the service.
            return Service.START_NOT_STICKY;
        }

        // Ends the previous sync before the field is overwritten, so a repeated start does not
        // leave two syncs running.
        RxUtils.unsubscribe(syncSubscription);
        syncSubscription = dataManager.syncRibots()
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Ribot>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("Synced successfully!");
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Error syncing.");
                        stopSelf(startId);
                    }

                    @Override
                    public void onNext(Ribot ribot) {
                    }
                });

        // STICKY while a sync is in flight, so the system recreates the service if its process is
        // killed.
        return Service.START_STICKY;
    }
}
