/*
 * Runs the background jobs against the StubServer that TestBoilerplateApplication starts.
 * Broadcasts to the three receivers schedule alarms. The tests read each alarm's saved
 * PendingIntent, start its service by hand and then check what the repository holds afterwards. A
 * separate test covers the alarm for the soonest parking expiry and the bus event sent when it
 * fires. The application's onCreate resets the server, so each test begins without accounts.
 */
package com.melrimex.mvp.data;

import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The background jobs: the receivers' alarms (sent the way MapActivity sends them), the services
 * those alarms start doing their syncs against the server stand-in, and the parking-expiry alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private Application app;
    private StubServer server;
    private ParkingRepository repository;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBoilerplateApplication.server();
        // Read after each service run to see what that service stored.
        repository = BoilerplateApplication.get(app).getComponent().parkingRepository();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Signs in with the password "secret" and syncs the account's data, as the sign-in screen does. */
    static void signInAndSync(ParkingRepository repository, String email) {
        // The chain runs asynchronously; the flag is set on completion, which waitFor polls. An
        // error is thrown as an AssertionError from the error callback.
        AtomicBoolean done = new AtomicBoolean();
        repository.signInWithEmail(email, "secret").flatMap(ok -> repository.syncAccountData())
                .subscribe(ok -> { }, e -> { throw new AssertionError(e); }, () -> done.set(true));
        waitFor(done::get);
    }

    private ScheduledAlarm alarmFor(Class<? extends Service> service) {
        // Only service or foreground-service PendingIntents are considered, matched by component
        // class name; the first match is returned.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ((shadowOf(alarm.operation).isServiceIntent() || shadowOf(alarm.operation).isForegroundServiceIntent())
                    && intent.getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        // Fails the test instead of returning null.
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    /** Starts the service with the intent its alarm sends; waits until it stops itself. */
    private <T extends Service> T runFromAlarm(Class<T> service) {
        Intent intent = shadowOf(alarmFor(service).operation).getSavedIntent();
        // startCommand passes startId 1, the id the service reports to stopSelf once its
        // asynchronous work is done; waitFor polls for exactly that.
        T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(started);
        waitFor(() -> shadow.getStopSelfId() == 1);
        return started;
    }

    private void sendSyncBroadcasts() {
        // As MapActivity.onCreate sends them.
        app.sendBroadcast(new Intent(app, HolidaysSyncService.HolidaysBroadcastBootReceiver.class));
        // Explicit intents, so each one reaches its own receiver class.
        app.sendBroadcast(new Intent(app, CarsSyncService.CarsBroadcastBootReceiver.class));
        app.sendBroadcast(new Intent(app, SignsSyncService.SignsBroadcastReceiver.class));
        // Idling runs the receivers so their alarms exist before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiversScheduleTheRepeatingSyncs() {
        long now = System.currentTimeMillis();
        sendSyncBroadcasts();
        // A second round (the next launch, or a boot) replaces the alarms instead of adding more.
        sendSyncBroadcasts();
        // Three alarms after two rounds show that each receiver replaced its own alarm.
        assertEquals(3, shadowOf(alarmManager).getScheduledAlarms().size());

        ScheduledAlarm cars = alarmFor(CarsSyncService.class);
        assertEquals(AlarmManager.RTC_WAKEUP, cars.type);
        assertEquals(60 * 60 * 1000L, cars.interval);
        // The first trigger lies one second after the broadcast, bounded by now plus 1000 ms at
        // the start and at the check.
        assertTrue(cars.triggerAtTime >= now + 1000 && cars.triggerAtTime <= System.currentTimeMillis() + 1000);
        ScheduledAlarm holidays = alarmFor(HolidaysSyncService.class);
        assertEquals(4 * 60 * 60 * 1000L, holidays.interval);
        // The default 0 means a missing extra fails the check.
        assertEquals(1, shadowOf(holidays.operation).getSavedIntent().getIntExtra("type", 0));
        // the two foreground services are started as such, which a background app may do
        assertTrue(shadowOf(holidays.operation).isForegroundServiceIntent());
        ScheduledAlarm signs = alarmFor(SignsSyncService.class);
        assertTrue(shadowOf(signs.operation).isForegroundServiceIntent());
        assertEquals(24 * 60 * 60 * 1000L, signs.interval);
        // Unlike the cars alarm, this trigger is not relative to now: it equals the interval,
        // 86,400,000 ms since the epoch.
        assertEquals(24 * 60 * 60 * 1000L, signs.triggerAtTime);
    }

    @Test
    public void carsSyncBringsTheUsersCarsOffersAndPlaces() {
        StubServer.Account account = server.addAccount("sync@user.example", "secret");
        signInAndSync(repository, "sync@user.example");
        // The car, park, offer and place are added after the sign-in sync, so only CarsSyncService
        // can bring them into the repository.
        StubServer.Car car = server.addCar(account, "Green");
        server.park(car, 501, StubServer.now() - 600);
        server.addOffer(car, 30);
        server.addPlace(account, "Home", StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        // Needed because runFromAlarm takes the intent from the scheduled alarm.
        sendSyncBroadcasts();

        runFromAlarm(CarsSyncService.class);
        assertEquals("Green", repository.getCarByKey(car.id).name);
        assertNotNull(repository.getCarsSummary());
        assertEquals("Home", repository.getPlaces().get(0).name);
    }

    @Test
    public void holidaysSyncRunsInTheForegroundAndKeepsTheVersion() {
        // Blocks the test thread until the update check emits, so the starting table includes MD.
        repository.checkForUpdates().toBlocking().first();
        assertTrue(repository.getNearbyHolidays().stream().anyMatch(h -> "MD".equals(h.shortName)));
        // A newer version replaces the table: a holiday the server dropped goes.
        server.holidays.removeIf(h -> "MD".equals(h.shortName));
        // With the raised version the service reloads the table; MD being gone afterwards shows
        // that the table was replaced, not merged.
        server.holidaysVersion = 3;
        sendSyncBroadcasts();
        HolidaysSyncService service = runFromAlarm(HolidaysSyncService.class);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(8, shadowOf(service).getLastForegroundNotificationId());
        // The channel id is matched exactly as the service spells it.
        assertEquals("holidays_chanel", notification.getChannelId());
        assertEquals(app.getString(R.string.synchronization), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, repository.getSession().getHolidaysVersion());
        assertNotNull(repository.getSession().getLastSyncTime());
        assertTrue(repository.getNearbyHolidays().size() > 0);
        assertTrue(repository.getNearbyHolidays().stream().noneMatch(h -> "MD".equals(h.shortName)));
    }

    @Test
    public void signsSyncForcesTheNewSquaresContent() {
        // Five above the stored version, so the service sees newer content and stores it.
        server.contentVersion = repository.getSession().getSignsVersion() + 5;
        sendSyncBroadcasts();
        SignsSyncService service = runFromAlarm(SignsSyncService.class);

        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(server.contentVersion, repository.getSession().getSignsVersion());
        assertTrue(repository.getSession().getSquaresJson().contains("22"));
    }

    @Test
    public void expiryAlarmIsSetForTheSoonestParkAndReloadsTheMapsCars() {
        StubServer.Account account = server.addAccount("park@user.example", "secret");
        StubServer.Car early = server.addCar(account, "Early");
        StubServer.Car late = server.addCar(account, "Late");
        server.park(early, 501, StubServer.now() - 600);
        // Both parked at the same moment with different values; the test computes the soonest
        // expiry below rather than fixing which car comes first.
        server.park(late, 512, StubServer.now() - 600);
        signInAndSync(repository, "park@user.example");
        assertEquals(2, repository.getParkingSessionList().size());

        repository.scheduleParkingAlarm();
        // The alarm is set asynchronously, hence the wait.
        waitFor(() -> !shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        // Long.MAX_VALUE start, so the minimum over the sessions is the soonest expiry.
        long soonest = Long.MAX_VALUE;
        for (ParkingEvent event : repository.getParkingSessions()) {
            soonest = Math.min(soonest, repository.computeExpiryDate(event).getTime());
        }
        ScheduledAlarm alarm = alarmFor(ParkedCarsService.class);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm is set 2000 ms after that soonest expiry.
        assertEquals(soonest + 2000, alarm.triggerAtTime);

        // When it fires, ParkedCarsService posts the event the map reloads its cars on.
        List<Object> events = new ArrayList<>();
        // Subscribes before the service starts, since the bus keeps nothing for later subscribers.
        BoilerplateApplication.get(app).getComponent().eventBus()
                .ofType(BoilerplateApplication.ParkedCarsEvent.class).subscribe(events::add);
        Robolectric.buildService(ParkedCarsService.class, shadowOf(alarm.operation).getSavedIntent())
                .create().startCommand(0, 1);
        // Checked with no wait, so the event must be posted during startCommand.
        assertEquals(1, events.size());
    }
}
