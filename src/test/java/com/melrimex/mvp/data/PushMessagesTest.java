/*
 * Delivers push messages to MyFirebaseMessagingService as the FCM intents carry them, then reads
 * the notifications recorded by Robolectric's NotificationManager shadow and the MapActivity
 * intents behind them. setUp signs in a fresh account owning the car "Red" and syncs, so messages
 * can name a car the device knows. Each deliver call starts the service once with one message and
 * then moves the clock on, which also orders the notifications. Tests check texts built from
 * string resources, channel ids, the b_type and b_id extras, sync and new-token messages reaching
 * the server, and the notifications-off setting.
 */
package com.melrimex.mvp.data;

import static com.melrimex.mvp.data.BackgroundSyncTest.signInAndSync;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;

/**
 * Push messages delivered to MyFirebaseMessagingService as FCM hands them over (the
 * MESSAGING_EVENT and NEW_TOKEN intents), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private StubServer server;
    private ParkingRepository repository;
    private StubServer.Account account;
    private StubServer.Car red;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBoilerplateApplication.server();
        repository = BoilerplateApplication.get(app).getComponent().parkingRepository();
        account = server.addAccount("push@user.example", "secret");
        red = server.addCar(account, "Red");
        signInAndSync(repository, "push@user.example");
        // The car must be stored locally, because park messages for unknown cars show nothing.
        assertNotNull(repository.getCarByKey(red.id));
    }

    /** Delivers one message: data pairs as extras, notification keys as "gcm.notification.*". */
    private void deliver(String... keysAndValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments are key, value pairs, so their count must be even; each value goes in as a
        // string extra.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance is created and started for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Each notification id comes from the clock: let it move on between messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The notifications shown, oldest first. */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Sorting by the post time gives delivery order, since deliver moves the clock a second
        // between messages.
        all.sort(Comparator.comparingLong(notification -> notification.when));
        return all;
    }

    private static Intent target(Notification notification) {
        // The saved intent is the one wrapped by the notification's PendingIntent, and every
        // notification checked must open MapActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void parkReparkAndUnparkNotifyAboutTheCar() {
        String[] actions = {"park", "repark", "unpark"};
        // Texts are matched to actions by index, each filled with the car name "Red".
        int[] texts = {R.string.notification_parked, R.string.notification_reparked, R.string.notification_unparked};
        for (String action : actions) {
            deliver("action", action, "car_id", String.valueOf(red.id));
        }
        // Each notification keeps its own intent: a later one leaves the earlier ones' extras alone.
        List<Notification> shown = notifications();
        assertEquals(3, shown.size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(app.getString(texts[i], "Red"), text(shown.get(i)));
            assertEquals("parks_chanel", shown.get(i).getChannelId());
            Bundle extras = target(shown.get(i)).getExtras();
            // Park and repark carry b_type 3 and the car's id, while unpark carries no extras at
            // all.
            if (i < 2) {
                assertEquals(3, extras.getInt("b_type"));
                assertEquals(red.id, extras.getInt("b_id"));
            } else {
                assertNull(extras);
            }
        }
    }

    @Test
    public void clickActionsOpenTheCarOrTheSuspensionsPanel() {
        // A goToCar click action with a car_id opens the car just as a park notification does, and
        // its body is shown as sent.
        deliver("car_id", String.valueOf(red.id), "gcm.notification.body", "Your car must move",
                "gcm.notification.click_action", "goToCar");
        // The arguments come as a JSON array in a string.
        deliver("gcm.notification.body_loc_key", "notification_parked",
                "gcm.notification.body_loc_args", "[\"Blue\"]", "gcm.notification.click_action", "showHolidays");

        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        assertEquals("Your car must move", text(shown.get(0)));
        Bundle toCar = target(shown.get(0)).getExtras();
        assertEquals(3, toCar.getInt("b_type"));
        assertEquals(red.id, toCar.getInt("b_id"));

        // The text comes from the string resource the message names, filled with its arguments.
        assertEquals(app.getString(R.string.notification_parked, "Blue"), text(shown.get(1)));
        assertEquals("holidays_chanel", shown.get(1).getChannelId());
        // showHolidays goes to the holidays channel with b_type 4.
        assertEquals(4, target(shown.get(1)).getExtras().getInt("b_type"));

        // Tapped while the app is not running: the map opens on the car, with its repark time.
        server.park(red, 501, StubServer.now() - 600);
        repository.refreshCurrentUser().subscribe();
        waitFor(() -> repository.getParkingSessions().size() == 1);
        repository.getSession().setFirstLaunchDone();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, target(shown.get(0))).setup().get();
        TextView repark = map.findViewById(R.id.parking_info_text);
        waitFor(() -> repark.getText().length() > 0);
        assertEquals("Red", ((TextView) map.findViewById(R.id.parking_info_name)).getText().toString());
        // Filling parking_repark with an empty string and trimming gives its fixed prefix, so the
        // check does not depend on the computed time.
        assertTrue(repark.getText().toString().startsWith(app.getString(R.string.parking_repark, "").trim()));
    }

    @Test
    public void syncMessageSyncsTheCarsAndANewTokenReachesTheServer() {
        StubServer.Car blue = server.addCar(account, "Blue");
        // A sync message pulls the new car Blue and shows no notification.
        deliver("action", "sync");
        waitFor(() -> repository.getCarByKey(blue.id) != null);
        assertTrue(notifications().isEmpty());

        // A new token reaches the server registered to the signed-in account's user id.
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-42");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        waitFor(() -> server.fcmTokens.containsKey("token-42"));
        assertEquals(account.id, server.fcmTokens.get("token-42").userId);
    }

    @Test
    public void unknownCarsMissingCarIdsAndNotificationsOff() {
        // A car this device doesn't know gets no notification.
        deliver("action", "park", "car_id", "999999");
        assertTrue(notifications().isEmpty());

        // goToCar without a car_id still opens the map, with no car to show.
        deliver("gcm.notification.body", "Somewhere", "gcm.notification.click_action", "goToCar");
        assertEquals(1, notifications().size());
        // The extras may be null or lack b_type; both mean no car.
        Bundle extras = target(notifications().get(0)).getExtras();
        assertFalse(extras != null && extras.containsKey("b_type"));

        // With notifications off, nothing is shown and no sync runs.
        repository.getSession().setNotificationsEnabled(false);
        StubServer.Car blue = server.addCar(account, "Blue");
        // The get_cars count taken here must not grow, which shows the sync message started no
        // sync.
        int carCalls = server.calls("get_cars").size();
        deliver("action", "park", "car_id", String.valueOf(red.id));
        deliver("action", "sync");
        deliver("gcm.notification.body", "Hidden", "gcm.notification.click_action", "showHolidays");
        // An extra second lets any posted work run before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, notifications().size());
        assertEquals(carCalls, server.calls("get_cars").size());
        assertNull(repository.getCarByKey(blue.id));
        // Red is still stored, so the skipped sync deleted nothing.
        assertNotNull(repository.getCarByKey(red.id));
    }
}
