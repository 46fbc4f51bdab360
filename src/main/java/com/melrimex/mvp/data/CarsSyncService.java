/*
 * Service that, for a signed-in user, refreshes the current user and then the places list from the
 * repository, plus a boot receiver that schedules the service every hour. Each start cancels the
 * previous sync subscription before starting a new chain, so only the latest run stays active. The
 * chain runs on the io scheduler, and the service stops itself for that start id once the chain
 * completes or fails.
 */
package com.melrimex.mvp.data;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.util.NetworkUtils;
import com.melrimex.mvp.util.RxUtils;

import rx.Subscription;

import timber.log.Timber;

import javax.inject.Inject;

public class CarsSyncService extends Service {

    @Inject ParkingRepository dataManager;
    private Subscription syncSubscription;

    @Override public void onCreate() {
        super.onCreate();
        BoilerplateApplication.get(this).getComponent().inject(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // With no signed-in user the sync is skipped, and the method returns START_STICKY without
        // stopping itself.
        if (dataManager.getCurrentUser() != null) {
            Timber.d("Starting cars sync...");

            // When offline, the service stops for this start and returns START_NOT_STICKY so the
            // system does not restart it just to fail again.
            if (NetworkUtils.isNetworkUnavailable(this)) {
                Timber.d("Sync cars canceled, connection not available");
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            RxUtils.unsubscribe(syncSubscription);
            syncSubscription = dataManager.refreshCurrentUser()
                .flatMap(user -> dataManager.refreshPlaces())
                .subscribeOn( rx.schedulers.Schedulers.io() )
                .subscribe(refreshed -> {
                }, error -> {
                    error.printStackTrace();
                    // stopSelf(startId) only stops the service if no newer start has arrived
                    // since, so an overlapping sync keeps it alive.
                    stopSelf(startId);
                }, () -> {
                    stopSelf(startId);
                });
        }
        return START_STICKY;
    }

    @Override public void onDestroy() {
        RxUtils.unsubscribe(syncSubscription);
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public static class CarsBroadcastBootReceiver extends BroadcastReceiver {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Request code 201 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later boot
            // broadcast replaces this alarm rather than adding another.
            PendingIntent pi = PendingIntent.getService(context, 201,
            new Intent(context, CarsSyncService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            long firstRun = System.currentTimeMillis() + 1000;
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The first run is one second after the broadcast, and the interval 60 * 60 * 1000
                // = 3,600,000 ms is one hour. RTC_WAKEUP wakes the device at those wall-clock
                // times.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstRun, 60 * 60 * 1000, pi);
            }
        }
    }
}
