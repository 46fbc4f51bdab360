/*
 * Drives ParkingRepository, taken from the application's component, through sign-in, cars, places,
 * parks, shares, holidays and signs. Each test first shapes the shared StubServer, then checks
 * both the requests the server recorded and what the repository reads back from its local store.
 * The repository's Observables run through await, which pumps the main looper so that results
 * posted there can arrive. Tests that need an account sign in first with signIn, and the sign
 * tests rely on squares 21, 22 and 32 and the signs the server already holds.
 */
package com.melrimex.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.local.AppPreferences;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.injection.component.ApplicationComponent;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * The data jobs through ParkingRepository as the app's component builds it, against the server
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingRepositoryTest {
    /**
     * The single StubServer held by TestBoilerplateApplication, so whatever a test changes on it
     * is what the repository's next request sees.
     */
    private StubServer server;
    private ParkingRepository repository;
    private AppPreferences session;
    private ApplicationComponent component;

    @Before
    public void setUp() {
        server = TestBoilerplateApplication.server();
        component = BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent();
        repository = component.parkingRepository();
        // The repository's own AppPreferences, so versions, sync time and user name read here are
        // the values the repository wrote.
        session = repository.getSession();
    }

    /** Subscribes and runs the main looper until the chain ends (10 s at most). */
    static <T> TestSubscriber<T> await(Observable<T> observable) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // The loop ends on completion, on the first error or after 10 s; on a timeout the
        // subscriber comes back as is, so a stuck chain fails the test's assertion instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty()
                && System.currentTimeMillis() < end) {
            // Runs what has been posted to the main looper, and the 5 ms sleep gives work on other
            // threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, which fails the test.
                throw new IllegalStateException(e);
            }
        }
        return subscriber;
    }

    /**
     * Creates the account with the fixed password "secret" and asserts the sign-in completed, so
     * the calls that follow run as that user.
     */
    private StubServer.Account signIn(String email) {
        StubServer.Account account = server.addAccount(email, "secret");
        await(repository.signInWithEmail(email, "secret")).assertCompleted();
        return account;
    }

    @Test
    public void failAnswersReachTheCallerAsErrors() {
        // Calls that need an account fail before reaching the server when signed out.
        assertEquals(1, await(repository.addCar("CAR")).getOnErrorEvents().size());
        // No add_car request was recorded, so the error came from the client's own check and not
        // from the server.
        assertTrue(server.calls("add_car").isEmpty());

        signIn("b@user.example");
        server.failNext("add_car", "No more cars");
        // add_car answers no car id: nothing is stored and the caller gets -1.
        await(repository.addCar("CAR")).assertValue(-1L);
        // No car row was stored for the failed add.
        assertTrue(repository.getUserCars().isEmpty());
    }

    @Test
    public void carsOffersAndPlacesSyncIntoTheDatabase() {
        // Setup: me owns MINE, followed by friend and parked at sign 501 a minute ago with an
        // offer; friend owns SHARED, which me follows; me has two places.
        StubServer.Account me = signIn("me@user.example");
        StubServer.Account friend = server.addAccount("friend@user.example", "x");
        StubServer.Car mine = server.addCar(me, "MINE");
        server.addFollower(mine, "Friend", friend);
        server.park(mine, 501, StubServer.now() - 60);
        server.addOffer(mine, 30);
        StubServer.Car shared = server.addCar(friend, "SHARED");
        server.addFollower(shared, "Me", me);
        server.addPlace(me, "Home", 40.788, -73.971);
        StubServer.Place work = server.addPlace(me, "Work", 40.789, -73.972);

        await(repository.refreshCurrentUser()).assertCompleted();
        await(repository.refreshPlaces()).assertCompleted();

        List<Car> cars = repository.getUserCars();
        // Only the owned car is listed, although SHARED is also stored, as getCarByKey finds it
        // below with isOwner false.
        assertEquals(1, cars.size());
        Car car = cars.get(0);
        assertEquals("MINE", car.name);
        assertTrue(car.isOwner);
        assertEquals(1, repository.getCarFollowers(car.id).size());
        assertFalse(repository.getCarByKey(shared.id).isOwner);
        ParkingEvent park = repository.getDetailedParkingSession(car.id);
        assertEquals(501, park.signId);
        // A summary exists while MINE has a park and an offer; once both are dropped it becomes
        // null.
        assertNotNull(repository.getCarsSummary());
        assertEquals(2, repository.getPlaces().size());

        // The server renames a car, drops the share, the park and a place: rows are updated or removed.
        mine.name = "RENAMED";
        mine.park = null;
        server.offers.clear();
        shared.followers.clear();
        server.places.remove(work.id);
        await(repository.refreshCurrentUser()).assertCompleted();
        await(repository.refreshPlaces()).assertCompleted();

        assertEquals(1, repository.getCarsSnapshot().size());
        // The same local id still finds the car, so the refresh updates the row in place rather
        // than inserting a new one.
        assertEquals("RENAMED", repository.getCarById(car.id).name);
        assertTrue(repository.getParkingSessionList().isEmpty());
        assertNull(repository.getCarsSummary());
        List<ParkingPlace> places = repository.getPlaces();
        assertEquals(1, places.size());
        assertEquals("Home", places.get(0).name);
    }

    @Test
    public void addCarPlaceParkAndShare() {
        StubServer.Account me = signIn("me@user.example");

        // addCar emits the new local row id, and the row's serverId is the key of the car the
        // server created.
        long localId = await(repository.addCar("NEW CAR")).getOnNextEvents().get(0);
        Car car = repository.getCarById(localId);
        StubServer.Car serverCar = server.cars.get(car.serverId);
        assertEquals("NEW CAR", serverCar.name);
        assertEquals(me.id, serverCar.ownerId);

        await(repository.createPlace("Office", 40.7885, -73.9705)).assertCompleted();
        // Places are refreshed before reading, so the place listed is the one the server stored.
        await(repository.refreshPlaces()).assertCompleted();
        ParkingPlace place = repository.getPlaces().get(0);
        assertEquals("Office", place.name);
        // The coordinate must survive the round trip to within 1e-9.
        assertEquals(40.7885, place.latitude, 1e-9);
        await(repository.removePlace(place.id)).assertCompleted();
        assertTrue(server.places.isEmpty());

        // checkIn emits true once the park is stored, and sign 503 shows up both on the server and
        // in the local session.
        await(repository.checkIn(car, 503, null)).assertValue(true);
        assertEquals(503, serverCar.park.signId);
        assertEquals(503, repository.getDetailedParkingSession(car.id).signId);

        // shareCar emits the token the server gave the new follower, and the sharer's name "Me"
        // becomes the session's user name.
        TestSubscriber<String> share = await(repository.shareCar(car, "NEW CAR", "Anna", "Me"));
        String token = share.getOnNextEvents().get(0);
        assertEquals(1, serverCar.followers.size());
        assertEquals(token, serverCar.followers.get(0).token);
        assertEquals("Me", session.getUserName());
    }

    @Test
    public void holidaysSyncWithTheirVersion() {
        LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
        server.holidays.clear();
        // Holidays start 1, 5 and 60 days after today in New York, so only the first two fall
        // inside the 30-day window read below.
        server.addHoliday(today.plusDays(1), today.plusDays(1), "One", "O", true);
        server.addHoliday(today.plusDays(5), today.plusDays(6), "Two", "T", false);
        server.addHoliday(today.plusDays(60), today.plusDays(60), "Far", "F", false);

        // The first sync emits true, stores holidays version 1 and a sync time.
        await(repository.checkForUpdates()).assertValue(true);
        assertEquals(1, session.getHolidaysVersion());
        assertTrue(session.getLastSyncTime() > 0);
        // The next 30 days only.
        assertEquals(2, repository.getNearbyHolidays().size());

        // Same version: a holiday the server dropped stays.
        server.holidays.remove(0);
        // The version is unchanged, so only completion is checked.
        await(repository.checkForUpdates()).assertCompleted();
        assertEquals(2, repository.getNearbyHolidays().size());
    }

    @Test
    public void signsLoadPerSquareAndBrokenSignsAreSkipped() {
        // Blanking sign 502's start makes it a broken sign that must be left out of its square's
        // rules.
        server.signs.get(502).start = null;

        // A single signs_all_v2 request carries all three square ids, each followed by an
        // underscore in the order given; square 99 holds no signs and so has no key in the result.
        SparseArray<List<ParkingRule>> rules = repository.loadParkingRulesFor(Arrays.asList(22, 21, 99));
        assertEquals(4, rules.get(22).size());
        assertEquals(1, rules.get(21).size());
        assertNull(rules.get(99));
        assertEquals("22_21_99_", server.calls("signs_all_v2").get(0).get("ids"));
        ParkingRule seasonal = repository.getParkingRule(504);
        assertEquals("W 89 ST", seasonal.street);
        // The season string of sign 504 is kept in its signCode field.
        assertEquals("04-01,11-30", seasonal.signCode);
        assertEquals("09:00", seasonal.nextPeriod.startTime);

        // Cached squares are not asked for again; a sign of another square comes with its square.
        repository.loadParkingRulesFor(Arrays.asList(22, 21));
        // Still one request, since both squares are already cached.
        assertEquals(1, server.calls("signs_all_v2").size());
        ParkingRule other = await(repository.loadParkingRule(531)).getOnNextEvents().get(0);
        assertEquals("W 90 ST", other.street);
        // Loading sign 531 cached its whole square 32, which holds one rule.
        assertEquals(1, repository.getCachedRules(32).size());
    }

    @Test
    public void squaresContentIsForcedOnANewVersion() {
        // Square 22 is cached first, so the forced update is seen to clear it.
        repository.loadParkingRulesFor(Arrays.asList(22));
        // A new content version emits true and stores version 1 together with the squares JSON.
        await(repository.checkForForcedUpdate()).assertValue(true);
        assertEquals(1, session.getSignsVersion());
        assertTrue(session.getSquaresJson().contains("\"squares\""));
        assertTrue(repository.getCachedRules(22).isEmpty());

        // The same version again: nothing is downloaded.
        await(repository.checkForForcedUpdate()).assertNoValues();
        // Only one squares_v2.json download was made across both checks.
        assertEquals(1, server.calls("squares_v2.json").size());

        server.contentVersion = 3;
        // A higher server version makes the next check download again and store 3.
        await(repository.checkForForcedUpdate()).assertValue(true);
        assertEquals(3, session.getSignsVersion());
    }
}
