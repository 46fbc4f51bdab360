/*
 * Foreground service that asks the repository to check for updates, plus a boot receiver that
 * schedules it every four hours. onCreate injects the repository, ensures the holidays_chanel
 * notification channel exists, and promotes the service to the foreground with a synchronization
 * notification; on API 26+ that notification needs the channel first. Each start subscribes to
 * checkForUpdates on the io scheduler and stops the service for that start id when the stream
 * completes or errors.
 */
package com.melrimex.mvp.data;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;

import rx.schedulers.Schedulers;

import javax.inject.Inject;

public class HolidaysSyncService extends Service {

    @Inject ParkingRepository dataManager;

    /**
     * Runs on every onCreate; registering a channel id that already exists does not add a second
     * channel.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            java.lang.CharSequence name = "Holidays and other suspends";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match the builder in onCreate and the showHolidays notifications in the
            // messaging service, which register the same channel.
            NotificationChannel channel = new NotificationChannel("holidays_chanel", name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            // Register the channel with the system
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
    @Override public void onCreate() {
        super.onCreate();
        BoilerplateApplication.get(this).getComponent().inject(this);

        createNotificationChannel();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "holidays_chanel");
        mBuilder.setSmallIcon(R.drawable.ic_stat_name);
        mBuilder.setContentTitle(getString(R.string.title));
        mBuilder.setContentText(getString(R.string.synchronization));

        // Called straight away in onCreate because a service started through getForegroundService
        // must promote itself soon after starting; 8 is the id of this ongoing notification.
        startForeground(8, mBuilder.build());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The subscription is not kept, so a start arriving while a check is still running starts
        // a second check alongside it.
        dataManager.checkForUpdates()
            .subscribeOn(Schedulers.io())
            .subscribe(nothing -> {}, error -> {
                error.printStackTrace();
                // stopSelf(startId) stops the service only if this is the latest start, so a newer
                // start keeps it running until its own check ends.
                stopSelf(startId);
            }, () -> {stopSelf(startId);});

        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public static class HolidaysBroadcastBootReceiver extends BroadcastReceiver {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override
        public void onReceive(Context context, Intent intent1) {
            Intent intent2 = new Intent(context, HolidaysSyncService.class);
            // The extra type 1 travels with every scheduled start; onStartCommand here does not
            // read it.
            intent2.putExtra("type", 1);
            // Request code 3 with FLAG_UPDATE_CURRENT means a later boot broadcast replaces the
            // alarm instead of adding another one.
            // From Android 8.0 a background app may start this service only as a foreground one.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 3, intent2, flags)
                : PendingIntent.getService(context, 3, intent2, flags);

            long firstRun = System.currentTimeMillis() + 1000;
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The first run is one second after the broadcast, and the interval 4 * 60 * 60 *
                // 1000 = 14,400,000 ms is four hours.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstRun, 4 * 60 * 60 * 1000, pi);
            }
        }
    }
}
