/*
 * Robolectric tests that seed accounts, cars, places and holidays on the StubServer held by the
 * test application, sync them into the repository, launch MapActivity and then tap its views,
 * asserting on what shows, the text, toasts, dialogs, started intents and the calls the server
 * records. The launch helpers store the ActivityController in a field, so the link and extra tests
 * can send later intents to the same screen through newIntent. The click and press helpers idle
 * the main looper after each tap, and waitFor polls for work that finishes off the main thread.
 * The rules tests at the end replace the RxJava io scheduler for one test and restore it in a
 * finally block.
 */
package com.melrimex.mvp.ui.map;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.sync;
import static com.melrimex.mvp.ui.Screens.touch;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.reset_password.ResetPasswordActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * What MapPresenter and its screen states do on the map screen: the concierge offer,
 * places, sharing a car, links and extras into the map and the suspensions panel, driven through
 * MapActivity against the server stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPresenterTest {
    /**
     * The same server object the test application hands to the app, so whatever a test adds here
     * is what the repository fetches.
     */
    private final StubServer server = TestBoilerplateApplication.server();
    /**
     * Set by launch; tests that call newIntent must have launched first.
     */
    private ActivityController<MapActivity> controller;

    @Before
    public void setUp() {
        // Runs before every test, so each launch here starts as a repeat start.
        repository().getSession().setFirstLaunchDone();
    }

    @After
    public void tearDown() {
        // The picked place is set through a static call, so it is cleared after every test to keep
        // it from reaching the next one.
        AutocompleteActivity.setPickedPlace(null);
    }

    // -- helpers

    /**
     * Ann signed in, her car Red parked at sign 501 ten minutes ago, all synced into the app. The
     * signs version is synced too, as by an earlier start, so the launch clears no sign it loads.
     */
    private StubServer.Car annParked() {
        StubServer.Account ann = signedIn("ann@x.example");
        StubServer.Car red = server.addCar(ann, "Red");
        // Park times are in seconds: 600 before now is the ten minutes of the description.
        server.park(red, 501, StubServer.now() - 600);
        sync(repository().refreshCurrentUser());
        sync(repository().checkForForcedUpdate());
        return red;
    }

    private MapActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, and the wait then holds
        // until the bottom buttons are visible, which the tests take as the screen being ready.
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity map = controller.get();
        waitFor(() -> shown(map, R.id.bottom_buttons));
        return map;
    }

    private MapActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts: both INVISIBLE and GONE read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The latest dialog of any window, or null when none has been shown, which the link test
        // checks.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Acts on the newest dialog, so after one dialog opens another the press reaches the new
        // one.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static GoogleMap googleMap(MapActivity map) {
        // The map arrives through a callback; the one-slot array lets the lambda hand it out, and
        // the wait holds until the callback has run.
        GoogleMap[] ref = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ref[0] = m);
        waitFor(() -> ref[0] != null);
        return ref[0];
    }

    private static Intent link(String query) {
        // Each link test varies only the query: t picks the link's kind and s, i and r carry its
        // values.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.share-link.example/p?" + query));
    }

    /** The parked cars are loaded into their bar (the load clears the panel first). */
    private static void carsLoaded(MapActivity map) {
        // A count above zero is the signal, so the empty panel seen between the clear and the
        // refill is not taken as loaded.
        waitFor(() -> ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildCount() > 0);
    }

    private StubServer.Offer onlyOffer() {
        // Reads the first offer on the server; the tests that call it have created exactly one.
        return server.offers.values().iterator().next();
    }

    /** Red parked, the offer start bar opened from the bottom offer button. */
    private MapActivity offerStartBar() {
        annParked();
        MapActivity map = launch();
        carsLoaded(map);
        // The parking rule for sign 501 must be cached before the offer bar is used.
        waitFor(() -> repository().getParkingRule(501) != null);
        // the launch selects the nearest park on its own; the tap comes after that selection
        int carId = repository().getParkingSessions().get(0).carId;
        // The selector's index is compared with the car id of the first parking session, so the
        // wait ends once that car is selected.
        waitFor(() -> map.presenter.parkSelector.getSelectedIndex() == carId);
        click(map, R.id.bottom_buttons_offer);
        waitFor(() -> shown(map, R.id.offer_start_bar));
        return map;
    }

    // -- jobs

    @Test
    public void conciergeOfferStartsFromTheStartBarAndRunsInTheOfferBar() {
        MapActivity map = offerStartBar();
        assertEquals("Red", text(map, R.id.offer_start_name));
        touch(map.findViewById(R.id.offer_start_cancel));
        assertFalse(shown(map, R.id.offer_start_bar));
        click(map, R.id.bottom_buttons_offer);

        // with the concierge box ticked
        touch(map.findViewById(R.id.offer_start_concierge));
        touch(map.findViewById(R.id.offer_start_f4));
        waitFor(() -> shown(map, R.id.offer_bar));
        // The f4 button makes an offer whose leaving time is 3600 seconds after its creation,
        // which the bar shows as 60 minutes.
        assertEquals(60 * 60, onlyOffer().timeLeaving - onlyOffer().timeCreate);
        assertEquals("60", text(map, R.id.offer_bar_time));

        touch(map.findViewById(R.id.offer_bar_plus));
        // Plus raises the time by 15 minutes, 60 to 75, after a server round trip, hence the wait.
        waitFor(() -> "75".equals(text(map, R.id.offer_bar_time)));

        // refine: the drag hint over the offer bar, cancelled back to it
        touch(map.findViewById(R.id.offer_bar_refine));
        assertTrue(shown(map, R.id.clarify_buttons));
        touch(map.findViewById(R.id.clarify_cancel));
        assertFalse(shown(map, R.id.clarify_buttons));
        assertTrue(shown(map, R.id.offer_bar));
        // refined and saved: the offer bar again, without the drag hint
        touch(map.findViewById(R.id.offer_bar_refine));
        // The camera is moved before the save, so the refine saves with the map at a new centre.
        googleMap(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.78867, -73.97118)));
        touch(map.findViewById(R.id.clarify_save));
        waitFor(() -> map.getString(R.string.location_was_saved_successfully).equals(toast()));
        waitFor(() -> shown(map, R.id.offer_bar) && !shown(map, R.id.clarify_buttons));

        // Close only hides the bar: the offer stays on the server, so the bottom button opens the
        // offer bar again rather than the start bar.
        touch(map.findViewById(R.id.offer_bar_close));
        assertFalse(shown(map, R.id.offer_bar));
        click(map, R.id.bottom_buttons_offer);
        waitFor(() -> shown(map, R.id.offer_bar));
        touch(map.findViewById(R.id.offer_bar_cancel));
        // Cancel, unlike close, removes the offer: the wait ends when the server holds no offers
        // and the bar is hidden.
        waitFor(() -> server.offers.isEmpty() && !shown(map, R.id.offer_bar));
    }

    @Test
    public void placesDialogAddsAPlaceAtTheCentreAndThePlaceBarsShowThem() {
        StubServer.Car red = annParked();
        // The place is added to the account that owns the parked car.
        server.addPlace(server.accounts.get(red.ownerId), "Home", 40.7890, -73.9700);
        sync(repository().refreshPlaces());
        MapActivity map = launch();
        GoogleMap googleMap = googleMap(map);
        carsLoaded(map);
        ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildAt(0).performClick();
        waitFor(() -> shown(map, R.id.parking_info_bar));

        click(map, R.id.bottom_buttons_places);
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals("Home", list.getAdapter().getItem(0));
        // The positive button of the places dialog starts adding a place.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(map, R.id.add_place_buttons));
        // The trailing space is dropped: the saved place is found below by the exact name "Gym".
        type(map.getWindow().getDecorView(), R.id.add_place_name, "Gym ");
        // The centre is read before the save; the new place must sit at it within 1e-6 degrees.
        LatLng centre = googleMap.getCameraPosition().target;
        touch(map.findViewById(R.id.add_place_save));
        waitFor(() -> server.places.size() == 2);
        StubServer.Place gym = server.places.values().stream().filter(p -> p.name.equals("Gym")).findFirst().get();
        assertEquals(centre.latitude, gym.lat, 1e-6);
        assertEquals(centre.longitude, gym.lng, 1e-6);
        waitFor(() -> !shown(map, R.id.add_place_buttons));
        assertFalse(shown(map, R.id.cell));

        // a place picked in the dialog, then the places bar behind its bar
        waitFor(() -> repository().getPlaces().size() == 2);
        click(map, R.id.bottom_buttons_places);
        list = dialog().findViewById(R.id.listview);
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown(map, R.id.bar_place));
        assertEquals("Home", text(map, R.id.bar_place_name));
        assertEquals(40.7890, googleMap.getCameraPosition().target.latitude, 1e-6);
        // Closing the single place bar uncovers the places bar, which lists both saved places.
        touch(map.findViewById(R.id.bar_place_close));
        assertTrue(shown(map, R.id.bar_places));
        ViewGroup rows = map.findViewById(R.id.bar_places_linear);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The place bar takes the name of whichever row was tapped.
        assertEquals(((TextView) rows.getChildAt(1)).getText().toString(), text(map, R.id.bar_place_name));
        click(map, R.id.bar_place_close);
        touch(map.findViewById(R.id.bar_places_close));

        // the autocomplete search moves the camera to the place picked
        AutocompleteActivity.setPickedPlace(Place.builder().setName("Zoo").setLatLng(new LatLng(40.7678, -73.9718)).build());
        click(map, R.id.autocomplete_places);
        // Robolectric does not run the activity started for a result, so the test builds it from
        // the recorded intent and feeds its result back to the map.
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).create().get();
        shadowOf(map).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 40.7678) < 1e-6);
        // The search field shows the picked place's name once the camera has moved.
        assertEquals("Zoo", text(map, R.id.autocomplete_places));
    }

    @Test
    public void shareFromTheExplanationSendsTheLinkThroughTheChooser() {
        StubServer.Car red = annParked();
        MapActivity map = launch();

        // The share button first shows an explanation; its positive button opens the share form.
        click(map, R.id.bottom_buttons_share);
        press(DialogInterface.BUTTON_POSITIVE);
        // The form's root view is taken from one of its fields in the latest dialog so the other
        // fields can be looked up.
        View form = dialog().findViewById(R.id.subscriberEditText).getRootView();
        // The car name field comes filled with the parked car's name.
        assertEquals("Red", ((EditText) form.findViewById(R.id.carNameEditText)).getText().toString());
        type(form, R.id.ownerEditText, "Ann");
        type(form, R.id.subscriberEditText, "Bob");
        press(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text extra holds the link.
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        StubServer.Follower bob = server.cars.get(red.id).followers.get(0);
        assertEquals("Bob", bob.name);
        // The link carries the first four characters of the new follower's token after t=s&s= and
        // is followed by the car id.
        assertTrue(sent, sent.contains("t=s&s=" + bob.token.substring(0, 4) + "&i="));
    }

    @Test
    public void dontShowAgainTurnsTheSharePromptOff() {
        annParked();
        MapActivity map = launch();
        click(map, R.id.bottom_buttons_share);
        CheckBox box = dialog().findViewById(R.id.dont_show_again);
        // The box is marked pressed before the click, as a tap by hand would leave it.
        box.setPressed(true);
        box.performClick();
        assertTrue(repository().getSession().isSharePromptDisabled());
    }

    @Test
    public void linksSaveASharedCarUseASharedAccountAndOpenThePasswordReset() {
        StubServer.Account bob = server.addAccount("bob@x.example", "pw");
        StubServer.Car blue = server.addCar(bob, "Blue");
        StubServer.Follower invite = server.addFollower(blue, "Ann", null);
        StubServer.Account ann = signedIn("ann@x.example");
        sync(repository().refreshCurrentUser());

        // links whose id is no number are turned away
        MapActivity map = launch(link("t=s&s=" + invite.token.substring(0, 4) + "&i=blue"));
        controller.newIntent(link("t=a&s=beef&i=bob"));
        assertNull(dialog());

        // t=s: the shared car is saved to Ann's cars
        controller.newIntent(link("t=s&s=" + invite.token.substring(0, 4) + "&i=" + blue.id));
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog ties the follower record to the signed-in account.
        waitFor(() -> invite.userId == ann.id);
        waitFor(() -> map.getString(R.string.carWasSaved).equals(toast()));

        // t=a: the app signs in with the shared account
        bob.shareToken = "beefcafe";
        controller.newIntent(link("t=a&i=" + bob.id + "&s=beef"));
        waitFor(() -> dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> map.getString(R.string.login_successful).equals(toast()));
        // Accepting switches the current user to the shared account.
        assertEquals(bob.id, repository().getCurrentUser().userId);

        // t=r: an accepted reset token opens the password reset with it
        sync(repository().requestPasswordReset("bob@x.example"));
        // The token comes from the server after a real reset request, so it is one the server
        // accepts.
        String token = server.resetToken("bob@x.example");
        controller.newIntent(link("t=r&r=" + token));
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent reset = shadowOf(map).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(token, reset.getStringExtra("token"));
    }

    @Test
    public void extrasOpenThePlaceTheWelcomeTheCarTheSuspensionsAndTheParkedCars() {
        StubServer.Car red = annParked();
        server.addPlace(server.accounts.get(red.ownerId), "Home", 40.7890, -73.9700);
        sync(repository().refreshPlaces());
        // b_type 5 opens the parked-cars bar.
        MapActivity map = launch(new Intent().putExtra("b_type", 5));
        carsLoaded(map);
        waitFor(() -> shown(map, R.id.bar_parked_cars));
        // The extra is removed from the intent once handled.
        assertFalse(map.getIntent().hasExtra("b_type"));

        // b_type 1 with a place id opens that place's bar and moves the camera to it.
        controller.newIntent(new Intent().putExtra("b_type", 1).putExtra("map_id", repository().getPlaces().get(0).id));
        waitFor(() -> shown(map, R.id.bar_place));
        assertEquals("Home", text(map, R.id.bar_place_name));
        assertEquals(40.7890, googleMap(map).getCameraPosition().target.latitude, 1e-6);

        // b_type 2 shows the welcome toast with the given name.
        controller.newIntent(new Intent().putExtra("b_type", 2).putExtra("fb_name", "Ann"));
        assertEquals(map.getString(R.string.welcomeAfterLogin, "Ann"), toast());

        // b_type 4 opens the suspensions panel.
        controller.newIntent(new Intent().putExtra("b_type", 4));
        waitFor(() -> shown(map, R.id.holidays_bar));

        // b_id takes the car's server id, not its local id.
        int redKey = repository().getCars().get(0).serverId;
        controller.newIntent(new Intent().putExtra("b_type", 3).putExtra("b_id", redKey));
        waitFor(() -> shown(map, R.id.parking_info_bar));
        assertEquals("Red", text(map, R.id.parking_info_name));

        click(map, R.id.parking_info_close);
        assertFalse(shown(map, R.id.parking_info_bar));
        // A car_id extra given as a string, with no b_type, also opens the parking info bar.
        controller.newIntent(new Intent().putExtra("car_id", String.valueOf(redKey)));
        waitFor(() -> shown(map, R.id.parking_info_bar));
    }

    @Test
    public void suspensionsPanelListsTheSyncedHolidaysWithTheCurrentOneHighlighted() {
        // Today is taken in New York time so the holiday added below is the current one.
        LocalDate today = LocalDate.now(java.time.ZoneId.of("America/New_York"));
        server.addHoliday(today, today, "ASP suspended", "TD", true);
        MapActivity map = launch();
        ViewGroup rows = map.findViewById(R.id.bar_holidays_linear);
        waitFor(() -> rows.getChildCount() > 0);

        click(map, R.id.showHolidaysBar);
        assertTrue(shown(map, R.id.holidays_bar));
        StringBuilder all = new StringBuilder();
        Spanned current = null, later = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first child holds its label.
            CharSequence label = ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText();
            all.append(label).append('\n');
            if (label.toString().contains("TD")) current = (Spanned) label;
            if (label.toString().contains("MD")) later = (Spanned) label;
        }
        assertTrue(all.toString(), all.toString().contains("MD") && all.toString().contains("XMAS"));
        // Only holidays the server serves can appear; the test expects the ended one to be left
        // out.
        assertFalse("ended holidays are dropped", all.toString().contains("PD"));
        ForegroundColorSpan[] colour = current.getSpans(0, current.length(), ForegroundColorSpan.class);
        // OR-ing 0xff000000 sets the alpha byte to full, so only the colour's RGB is compared.
        assertEquals(Color.parseColor("#ff5252"), colour[0].getForegroundColor() | 0xff000000);
        assertEquals(Color.WHITE, later.getSpans(0, later.length(), ForegroundColorSpan.class)[0].getForegroundColor() | 0xff000000);
        // Syncing the holidays stores the server's holidays version in the session.
        assertEquals(server.holidaysVersion, repository().getSession().getHolidaysVersion());

        click(map, R.id.hideHolidaysBar);
        assertFalse(shown(map, R.id.holidays_bar));
    }

    @Test
    public void suspensionsPanelWithoutDataAsksForASync() {
        server.holidays.clear();
        // The next holidays request fails, so the launch finds neither stored nor fetched
        // holidays.
        server.failNext("holidays2", "down");
        MapActivity map = launch();
        click(map, R.id.showHolidaysBar);
        ViewGroup rows = map.findViewById(R.id.bar_holidays_linear);
        // With no data the panel holds a single row asking for a sync.
        assertEquals(1, rows.getChildCount());
        assertEquals(map.getString(R.string.sync_suspension_data),
                ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    // -- rules

    @Test
    public void offerActionsWaitForTheOneRunning() {
        MapActivity map = offerStartBar();
        // io work is held until triggered, so the second tap comes while the first still runs
        TestScheduler io = new TestScheduler();
        // Every io scheduler lookup returns the test scheduler, so io work runs only when
        // triggerActions is called.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            click(map, R.id.offer_start_f4);
            // The second start tap comes while the first save is held; only the first one reaches
            // the server, with f4's 60 minutes.
            click(map, R.id.offer_start_f1);
            waitFor(() -> {
                io.triggerActions();
                return shown(map, R.id.offer_bar);
            });
            assertEquals(1, server.calls("save_offer").size());
            assertEquals("60", server.calls("save_offer").get(0).get("minutes"));

            click(map, R.id.offer_bar_minus);
            click(map, R.id.offer_bar_plus);
            // The wait triggers the held io work on each poll until the progress bar is hidden.
            waitFor(() -> {
                io.triggerActions();
                return map.findViewById(R.id.progressBar2).getVisibility() != View.VISIBLE;
            });
            // Minus then plus while the first change runs sends one change, the minus.
            assertEquals(1, server.calls("change_offer_time").size());
            assertEquals("0", server.calls("change_offer_time").get(0).get("type"));

            // A tap after the earlier change has finished is sent, making two change calls.
            click(map, R.id.offer_bar_plus);
            waitFor(() -> {
                io.triggerActions();
                return server.calls("change_offer_time").size() == 2;
            });
        } finally {
            // Restores the default io scheduler even when an assertion fails, so later tests are
            // not held.
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    /** After the launch's cars load the parked-cars bar shows; a reload keeps a selected car's bar. */
    @Test
    public void carsReloadsPutTheBarOfTheShownStateBack() {
        annParked();
        MapActivity map = launch();
        carsLoaded(map);
        assertTrue(shown(map, R.id.bar_parked_cars));
        ViewGroup rows = map.findViewById(R.id.bar_parked_cars_linear);
        rows.getChildAt(0).performClick();
        waitFor(() -> shown(map, R.id.parking_info_bar));
        // The old row is kept to tell when the reload has replaced the rows.
        View row = rows.getChildAt(0);
        // Posting the event on the app's bus triggers the reload of the parked cars.
        BoilerplateApplication.get(map).getComponent().eventBus().post(new BoilerplateApplication.ParkedCarsEvent());
        // Compared by identity: the wait ends when the first row is a new view.
        waitFor(() -> rows.getChildAt(0) != row);
        assertTrue(shown(map, R.id.parking_info_bar));
    }

    @Test
    public void placeNamesAreRequiredAndUnique() {
        StubServer.Car red = annParked();
        server.addPlace(server.accounts.get(red.ownerId), "Home", 40.7890, -73.9700);
        sync(repository().refreshPlaces());
        MapActivity map = launch();
        carsLoaded(map);
        ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildAt(0).performClick();
        waitFor(() -> shown(map, R.id.parking_info_bar));
        click(map, R.id.bottom_buttons_places);
        press(DialogInterface.BUTTON_POSITIVE);
        View root = map.getWindow().getDecorView();

        // An empty name is refused with the required message.
        click(map, R.id.add_place_save);
        assertEquals(map.getString(R.string.place_name_is_required), toast());
        // Surrounding spaces are trimmed, so " Home " clashes with the saved Home.
        type(root, R.id.add_place_name, " Home ");
        click(map, R.id.add_place_save);
        assertEquals(map.getString(R.string.name_is_busy), toast());
        // Lower-case "home" is accepted, so the clash check tells case apart.
        type(root, R.id.add_place_name, "home");
        click(map, R.id.add_place_save);
        waitFor(() -> server.places.size() == 2);
        // Only the accepted name reached the server.
        assertTrue(server.calls("add_place").size() == 1);
    }

    @Test
    public void shareFormNeedsEveryFieldAndANewFollowerName() {
        StubServer.Car red = annParked();
        server.addFollower(red, "Bob", null);
        sync(repository().refreshCurrentUser());
        MapActivity map = launch();
        click(map, R.id.bottom_buttons_share);
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog form = dialog();

        // The car name comes filled, so with the owner typed only the follower name is missing.
        type(form.getWindow().getDecorView(), R.id.ownerEditText, "Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(map.getString(R.string.fill_all_fields), toast());
        // The car already has a follower with this name.
        type(form.getWindow().getDecorView(), R.id.subscriberEditText, "Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(map.getString(R.string.subscriber_name_exist), toast());
        // A refused form stays open, sends nothing to the server and starts no chooser.
        assertTrue(form.isShowing());
        assertTrue(server.calls("share_car").isEmpty());
        assertNull(shadowOf(map).peekNextStartedActivity());
    }
}
