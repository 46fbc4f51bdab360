/*
 * Receives push messages and, when the session has notifications enabled, handles them in two
 * independent passes. First the data payload's action key picks a case: sync refreshes the current
 * user and then the places, while park, repark and unpark look up the car named by car_id and post
 * a notification on the parks_chanel channel that opens MapActivity. Then, if the message carries
 * a notification whose click action is goToCar or showHolidays, another notification is built from
 * its body text or localized body key. Notification ids and request codes come from the clock, and
 * new registration tokens are passed to the repository.
 */
package com.melrimex.mvp.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.RxUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import rx.Observer;
import rx.Subscription;

import timber.log.Timber;

import java.util.Map;

import javax.inject.Inject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Inject ParkingRepository dataManager;
    /**
     * Holds the latest sync chain so that a new sync message unsubscribes the previous one before
     * starting again.
     */
    private Subscription syncSubscription;

    // Uses the text itself, or looks up the localized string resource with its arguments
    private String resolveMessageText(RemoteMessage.Notification notification) {
        // When the text is null and the key names no string resource, the text is empty, which
        // posts nothing.
        String result = notification.getBody();
        // With a null body, key k and arguments [a, b], the result is the string resource named k
        // formatted with a and b. An unknown key makes getIdentifier return 0, so the result is
        // the empty string.
        if (result == null) {
            String key = notification.getBodyLocalizationKey();
            String packageName = this.getPackageName();
            int id = key == null ? 0 : getResources().getIdentifier(key, "string", packageName);
            // Casting to Object[] hands the array over as the varargs list itself, so each entry
            // fills one format placeholder.
            result = id == 0 ? "" : getString(id, (Object[])notification.getBodyLocalizationArgs());
        }
        return result;
    }

    @Override public void onCreate() {
        super.onCreate();

        // Injection must finish here, because onMessageReceived and onNewToken both use
        // dataManager.
        BoilerplateApplication.get(this).getComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> payload = remoteMessage.getData();
        // When the session has notifications turned off, the whole message is dropped, including
        // sync requests.
        if (!dataManager.getSession().isNotificationsEnabled()) return;

        // getAction yields the empty string when the payload has no action key; no case matches
        // then, and only the click-action pass below runs.
        switch (getAction(remoteMessage)) {
            case "sync":
                // Cancels a sync still in flight so that two refresh chains never run at once from
                // push messages.
                RxUtils.unsubscribe(syncSubscription);
                syncSubscription = dataManager.refreshCurrentUser()
                    .flatMap(user -> dataManager.refreshPlaces())
                    .subscribeOn( rx.schedulers.Schedulers.io() )
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            Timber.d("Synced successfully!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Error syncing.");
                        }

                        @Override
                        public void onNext(Boolean refreshed) {
                        }
                    });
                break;
            case "park":
                // car_id must be a decimal int string, since Integer.valueOf throws
                // NumberFormatException otherwise. An id with no matching car posts nothing.
                if (payload != null && payload.containsKey("car_id")) {
                    int id = Integer.valueOf(payload.get("car_id"));
                    Car car = dataManager.getCarByKey(id);
                    if (car!= null) {
                        Intent _intent = new Intent(this, MapActivity.class);
                        Bundle extras = new Bundle();
                        // MapActivity receives b_type 3 together with the car id under b_id.
                        extras.putInt("b_type", 3);
                        extras.putInt("b_id", id);
                        _intent.putExtras(extras);

                        // Each PendingIntent gets its own clock-based request code, so
                        // FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier car's
                        // notification that shares the same intent.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, nextNotificationId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        String text = getString(R.string.notification_parked, car.name);

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // On API 26+ the channel is registered before every post, because a
                        // notification on a channel that does not exist is not shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            java.lang.CharSequence name = "Parks";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel("parks_chanel", name, importance);
                            channel.enableLights(true);
                            channel.setLightColor(Color.BLUE);
                            channel.enableVibration(true);
                            if (mNotificationManager != null) {
                                mNotificationManager.createNotificationChannel(channel);
                            }
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "parks_chanel");

                        mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                        mBuilder.setContentTitle(getString(R.string.title));
                        mBuilder.setContentText(text);
                        mBuilder.setContentIntent(resultPendingIntent);
                        // Auto-cancel removes the notification once the user taps it.
                        mBuilder.setAutoCancel(true);

                        // BigTextStyle lets text longer than one line expand in the shade instead
                        // of being cut off.
                        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                        notificationStyle.bigText(text);

                        mBuilder.setStyle(notificationStyle);

                        //calling the notify method of the notification manager
                        //and passing the id of notification and the builder object to it.
                        if (mNotificationManager != null) {
                            // This id comes from a separate clock read, so posts in different
                            // milliseconds do not replace each other.
                            mNotificationManager.notify(nextNotificationId(), mBuilder.build());
                        }
                    }
                }
                break;
            // Same steps as park, with only the notification_reparked text differing.
            case "repark":
                if (payload != null && payload.containsKey("car_id")) {
                    int id = Integer.valueOf(payload.get("car_id"));
                    Car car = dataManager.getCarByKey(id);
                    if (car!= null) {
                        Intent _intent = new Intent(this, MapActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("b_type", 3);
                        extras.putInt("b_id", id);
                        _intent.putExtras(extras);
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, nextNotificationId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String text = getString(R.string.notification_reparked, car.name);

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            java.lang.CharSequence name = "Parks";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel("parks_chanel", name, importance);
                            channel.enableLights(true);
                            channel.setLightColor(Color.BLUE);
                            channel.enableVibration(true);
                            if (mNotificationManager != null) {
                                mNotificationManager.createNotificationChannel(channel);
                            }
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "parks_chanel");

                        mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                        mBuilder.setContentTitle(getString(R.string.title));
                        mBuilder.setContentText(text);
                        mBuilder.setContentIntent(resultPendingIntent);
                        mBuilder.setAutoCancel(true);

                        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                        notificationStyle.bigText(text);

                        mBuilder.setStyle(notificationStyle);

                        //calling the notify method of the notification manager
                        //and passing the id of notification and the builder object to it.
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(nextNotificationId(), mBuilder.build());
                        }
                    }
                }
                break;
            case "unpark":
                if (payload != null && payload.containsKey("car_id")) {
                    int id = Integer.valueOf(payload.get("car_id"));
                    Car car = dataManager.getCarByKey(id);
                    if (car!= null) {
                        // Unlike park and repark, this intent carries no extras.
                        Intent _intent = new Intent(this, MapActivity.class);
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, nextNotificationId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        String text = getString(R.string.notification_unparked, car.name);

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            java.lang.CharSequence name = "Parks";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel("parks_chanel", name, importance);
                            channel.enableLights(true);
                            channel.setLightColor(Color.BLUE);
                            channel.enableVibration(true);
                            if (mNotificationManager != null) {
                                mNotificationManager.createNotificationChannel(channel);
                            }
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "parks_chanel");

                        mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                        mBuilder.setContentTitle(getString(R.string.title));
                        mBuilder.setContentText(text);
                        mBuilder.setContentIntent(resultPendingIntent);
                        mBuilder.setAutoCancel(true);

                        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                        notificationStyle.bigText(text);

                        mBuilder.setStyle(notificationStyle);

                        //calling the notify method of the notification manager
                        //and passing the id of notification and the builder object to it.
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(nextNotificationId(), mBuilder.build());
                        }
                    }
                }
                break;
        }

        // Check if message contains a notification with a click action.
        if (remoteMessage.getNotification() != null
            && remoteMessage.getNotification().getClickAction() != null) {
            String clickAction = remoteMessage.getNotification().getClickAction();

            // goToCar posts only when resolveMessageText gives non-empty text. It adds car extras
            // when car_id is present but, unlike park, never looks the car up.
            if (clickAction.equals("goToCar")) {
                String text = resolveMessageText(remoteMessage.getNotification());
                if (!text.isEmpty()) {
                    Intent intent = new Intent(this, MapActivity.class);
                    Bundle extras = new Bundle();
                    if (payload != null && payload.containsKey("car_id")) {
                        int id = Integer.valueOf(payload.get("car_id"));
                        extras.putInt("b_type", 3);
                        extras.putInt("b_id", id);
                    }
                    intent.putExtras(extras);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        java.lang.CharSequence name = "Parks";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel("parks_chanel", name, importance);
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                        channel.enableVibration(true);
                        if (mNotificationManager != null) {
                            mNotificationManager.createNotificationChannel(channel);
                        }
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "parks_chanel");

                    mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                    mBuilder.setContentTitle(getString(R.string.title));
                    mBuilder.setContentText(text);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);

                    NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                    notificationStyle.bigText(text);
                    mBuilder.setStyle(notificationStyle);

                    //calling the notify method of the notification manager
                    //and passing the id of notification and the builder object to it.
                    if (mNotificationManager != null) {
                        mNotificationManager.notify(nextNotificationId(), mBuilder.build());
                    }
                }
            }
            // showHolidays posts on holidays_chanel with b_type 4. It registers the channel with
            // the same settings as HolidaysSyncService, so whichever runs first creates it.
            if (clickAction.equals("showHolidays")) {
                String text = resolveMessageText(remoteMessage.getNotification());
                if (!text.isEmpty()) {
                    Intent intent = new Intent(this, MapActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("b_type", 4);
                    intent.putExtras(extras);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        java.lang.CharSequence name = "Holidays and other suspends";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel("holidays_chanel", name, importance);
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                        channel.enableVibration(true);
                        if (mNotificationManager != null) {
                            mNotificationManager.createNotificationChannel(channel);
                        }
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "holidays_chanel");

                    mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                    mBuilder.setContentTitle(getString(R.string.title));
                    mBuilder.setContentText(text);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);

                    NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                    notificationStyle.bigText(text);
                    mBuilder.setStyle(notificationStyle);

                    //calling the notify method of the notification manager
                    //and passing the id of notification and the builder object to it.
                    if (mNotificationManager != null) {
                        mNotificationManager.notify(nextNotificationId(), mBuilder.build());
                    }
                }
            }
        }
    }

    /**
     * Returns the low 32 bits of the current time in milliseconds. Two calls in the same
     * millisecond give the same id, and values repeat after 2^32 ms, about 49.7 days.
     */
    private int nextNotificationId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * Returns the empty string when the payload has no action key.
     */
    private String getAction(RemoteMessage remoteMessage) {
        String action = "";
        Map<String, String> payload = remoteMessage.getData();
        if (payload!=null && payload.containsKey("action")) {
            action = payload.get("action");
        }
        return action;
    }

    @Override
    public void onNewToken(String token) {

        // Sends the token on the io scheduler; a failure is only printed, and nothing here retries
        // it.
        dataManager.sendFcmToken(token)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(value -> {}, Throwable::printStackTrace);
    }
}
