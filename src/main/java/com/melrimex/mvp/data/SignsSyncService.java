/*
 * Runs as a foreground service that calls ParkingRepository.checkForForcedUpdate on an IO thread
 * each time it is started, and stops itself once that stream completes or fails. On creation it
 * gets its repository from the application component, creates the notification channel on Android
 * 8.0 and later, and posts the foreground notification. The nested receiver sets a daily repeating
 * wake-up alarm, which starts this service through a pending intent.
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

public class SignsSyncService extends Service {

    /**
     * Filled by the application component in onCreate; onStartCommand dereferences it, so the
     * injection must happen before any start command is handled.
     */
    ParkingRepository dataManager;

    private void createSignsChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // This id must match the channel id passed to NotificationCompat.Builder in onCreate,
            // or on Android 8.0 and later the foreground notification has no channel to post to.
            String id = "signs_chanel";
            CharSequence name = "Signs";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        BoilerplateApplication.get(this).getComponent().inject(this);
        createSignsChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "signs_chanel");
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentTitle(getString(R.string.title));
        builder.setContentText(getString(R.string.synchronization));
        // Called during onCreate so the service turns foreground soon after a getForegroundService
        // start; the notification id given to startForeground must be non-zero.
        startForeground(9, builder.build());
    }

    @Override public int onStartCommand(Intent intent, int flags, final int startId) {
        // Emitted items are ignored; only the end of the stream matters, and both error and
        // completion stop this start request.
        dataManager.checkForForcedUpdate()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> {},
                        throwable -> {
                            throwable.printStackTrace();
                            // stopSelf(startId) stops the service only if no newer start has
                            // arrived since, so overlapping starts keep it alive until the latest
                            // one finishes.
                            stopSelf(startId);
                        },
                        () -> stopSelf(startId)
                );
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public static class SignsBroadcastReceiver extends BroadcastReceiver {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override public void onReceive(Context context, Intent intent) {
            // The fixed request code 300 with FLAG_UPDATE_CURRENT reuses one pending intent
            // instead of stacking new ones.
            // From Android 8.0 a background app may start this service only as a foreground one.
            Intent service = new Intent(context, SignsSyncService.class);
            // FLAG_IMMUTABLE keeps the service intent from being altered when the alarm fires.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 300, service, flags)
                    : PendingIntent.getService(context, 300, service, flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Repeat the sign sync once a day
                final long delay = 24 * 60 * 60 * 1000L;
                // The first trigger time and the repeat interval are both 86,400,000 ms (24 × 60 ×
                // 60 × 1000). RTC_WAKEUP reads the first value as a wall-clock epoch time and
                // wakes the device.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, delay, delay, pendingIntent);
            }
        }
    }
}
