/*
 * Drives MapActivity as a user would against the shared StubServer: each test seeds accounts, cars
 * and parks on the server, launches the screen, takes its GoogleMap through getMapAsync, then taps
 * the map view, clicks buttons and answers dialogs while waitFor polls for the expected view,
 * toast or request. server.calls, keyed by endpoint name, shows which requests the screen made.
 * The launched activity and its map live in two fields that each launch or open replaces, so the
 * helpers only work after one of those.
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

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.ui.cars.CarsActivity;
import com.melrimex.mvp.ui.settings.SettingsActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * What MapActivity does on the map screen: the map with its signs and alerts,
 * tapping a sign and parking, the parked cars, clarifying a car's place and locating the user,
 * driven as the user does against the server stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Both location permissions, handed back together in the permission results the tests feed to
     * the activity.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final StubServer server = TestBoilerplateApplication.server();
    private MapActivity map;
    private GoogleMap googleMap;

    @Before
    public void setUp() {
        // Every test starts with the session's first launch already marked done.
        repository().getSession().setFirstLaunchDone();
    }

    // -- helpers

    private void launch(Intent intent) {
        open(intent);
        // let the first signs load (a square's, or a parked car's) before the user acts
        waitFor(() -> !server.calls("signs_all_v2").isEmpty() || !server.calls("signs_by_sign_v2").isEmpty());
        // Ten rounds of a 50 ms sleep followed by draining the main looper, about half a second,
        // let background loads post their results to the UI before the test acts.
        for (int i = 0; i < 10; i++) {
            pause(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The map screen launched, with its map. */
    private void open(Intent intent) {
        // Builds, creates, starts and resumes the activity; the bottom buttons becoming visible is
        // what tells the test the layout is ready.
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> shown(R.id.bottom_buttons));
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] ref = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ref[0] = m);
        waitFor(() -> ref[0] != null);
        googleMap = ref[0];
    }

    /**
     * Ann signed in with her cars parked at the given signs ten minutes ago, synced into the app;
     * the signs version too, as by an earlier start, so the launch clears no sign it loads.
     */
    private StubServer.Account annParked(String[] names, int... signs) {
        StubServer.Account ann = signedIn("ann@x.example");
        for (int i = 0; i < names.length; i++) {
            // Name i parks at signs[i]; signs must have at least as many entries as names, or the
            // loop throws.
            server.park(server.addCar(ann, names[i]), signs[i], StubServer.now() - 600);
        }
        // sync runs each call to completion before the launch, so the app already knows the cars
        // and the signs version.
        sync(repository().refreshCurrentUser());
        sync(repository().checkForForcedUpdate());
        return ann;
    }

    private boolean shown(int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parked cars as the P button shows them: one car's info bar, or the bar of them all. */
    private ViewGroup openParkedCars(int bar) {
        ViewGroup rows = map.findViewById(R.id.bar_parked_cars_linear);
        // The rows are filled from the synced cars, so clicking before they exist would find
        // nothing to show.
        waitFor(() -> rows.getChildCount() > 0);
        click(R.id.parkedCarsClick);
        waitFor(() -> shown(bar));
        return rows;
    }

    private static AlertDialog dialog() {
        // The most recent dialog Robolectric recorded, which may already be dismissed; callers
        // check isShowing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A finger tap on the map view at that place. */
    private void tap(double lat, double lng) {
        // Uses the map's current projection, so the tap lands on that place wherever the camera
        // is.
        Point p = googleMap.getProjection().toScreenLocation(new LatLng(lat, lng));
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel 50 ms apart form a tap the map view handles as a real
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapSign(int id) {
        // The tap finds a sign only once the signs are loaded and the repository knows the sign's
        // parking rule.
        waitFor(() -> !server.calls("signs_all_v2").isEmpty() && repository().getParkingRule(id) != null);
        StubServer.Sign sign = server.signs.get(id);
        // the sign can be tapped once its square is drawn: tap, and again if no bar came
        waitFor(() -> {
            tap(sign.lat, sign.lng);
            // Each try idles up to 100 times with 20 ms sleeps, about two seconds, before tapping
            // again.
            for (int i = 0; i < 100 && !shown(R.id.parkStart_bar); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                pause(20);
            }
            return shown(R.id.parkStart_bar);
        });
    }

    private static void pause(long ms) {
        try {
            // A real sleep that lets background threads progress; an interrupt becomes an
            // unchecked exception, so callers need no throws clause.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void moveCamera(double lat, double lng) {
        // The move is not animated, so the target is set at once; idling lets the screen react to
        // the camera change.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert shown: its title, or its text when it has no title. */
    private String alert() {
        return text(shown(R.id.alertTitle) ? R.id.alertTitle : R.id.alertText);
    }

    // -- jobs

    @Test
    public void mapOpensAtTheCentreLoadsTheVisibleSignsAndAsksToZoomIn() {
        launch();
        assertEquals(StubServer.CENTER_LAT, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(StubServer.CENTER_LNG, googleMap.getCameraPosition().target.longitude, 1e-6);
        waitFor(() -> !server.calls("signs_all_v2").isEmpty());
        // The first signs request must ask for exactly the ids "22_".
        assertEquals("22_", server.calls("signs_all_v2").get(0).get("ids"));

        // A tap with no sign under it at the starting zoom gives the tap-a-sign alert.
        tap(40.7880, -73.9730);
        assertEquals(map.getString(R.string.click_on_sign), alert());

        // At zoom 15 the same tap asks to zoom in instead; the tap is repeated until that alert
        // replaces the fading earlier one.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, 15));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the alert before fades out
            tap(40.7880, -73.9730);
            return map.getString(R.string.zoom_to_click).equals(alert());
        });
    }

    /** The map takes taps even when its squares fail to load. */
    @Test
    public void mapTakesTapsWithoutItsSquares() {
        // With the signs version request failing, the squares are never fetched, as the last
        // assertion checks, yet a tap must still give the tap-a-sign alert.
        server.failNext("signs_version", "down");
        open(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> {
            tap(40.7880, -73.9730);
            return map.getString(R.string.click_on_sign).equals(alert());
        });
        assertTrue(server.calls("squares_v2.json").isEmpty());
    }

    @Test
    public void mapOpensAtTheGivenPlace() {
        // The map_lat and map_lng extras replace the default centre, and the first signs request
        // then includes the ids "33_".
        launch(new Intent(Intent.ACTION_MAIN).putExtra("map_lat", 40.7900).putExtra("map_lng", -73.9650));
        assertEquals(40.7900, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-73.9650, googleMap.getCameraPosition().target.longitude, 1e-6);
        waitFor(() -> !server.calls("signs_all_v2").isEmpty());
        assertTrue(server.calls("signs_all_v2").get(0).get("ids").contains("33_"));

        // Moving to a place without signs shows the section-without-signs alert.
        moveCamera(40.7500, -73.9900);
        waitFor(() -> map.getString(R.string.map_section_without_signs).equals(alert()));
    }

    @Test
    public void tappingASignShowsItsBarAndParkingNamesAndChecksInANewCar() {
        signedIn("ann@x.example");
        // Today's month and day in New York time, used as both start and end, makes the no-parking
        // season the single day of today.
        String today = LocalDate.now(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("MM-dd"));
        server.signs.get(504).npSeason = today + "," + today;
        server.signs.get(504).side = "";
        launch();
        // a no-parking season shows before its days; a side that is no compass letter, no direction
        tapSign(504);
        assertEquals("W 89 St", text(R.id.parkStart_streetName));
        assertTrue(text(R.id.parkStart_noParking), text(R.id.parkStart_noParking).contains(". " + map.getString(R.string.noParking, "")));
        click(R.id.parkStart_bar_cancel);
        tapSign(501);
        // Sign 501's bar follows the street name with the start-parking text, and its till-time
        // text starts with the before text.
        assertEquals("W 88 St, " + map.getString(R.string.start_parking_n), text(R.id.parkStart_streetName));
        assertTrue(text(R.id.parkStart_tillTime).startsWith(map.getString(R.string.before)));

        // With no cars yet, park goes straight to the dialog for naming a new car; the wait covers
        // the dialog appearing asynchronously.
        click(R.id.parkStart_bar_park);
        waitFor(() -> dialog() != null && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.carName)).setText("Blue");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.cars.values().stream().anyMatch(c -> "Blue".equals(c.name) && c.park != null));
        // The new car is the only one on the server, so the first car is the one parked, at sign
        // 501.
        assertEquals(501, server.cars.values().iterator().next().park.signId);
        waitFor(() -> shown(R.id.parking_info_bar));
        assertEquals("Blue", text(R.id.parking_info_name));
        // The info text starts with the repark text, its placeholder filled with an empty string
        // and trimmed.
        assertTrue(text(R.id.parking_info_text).startsWith(map.getString(R.string.parking_repark, "").trim()));
    }

    @Test
    public void parkedCarsBarListsTheSoonestFirstSelectsACarAndUnparkEndsItsPark() {
        // The two cars park at different signs, 503 and 501, so their repark times can differ and
        // the order is visible.
        annParked(new String[] {"Red", "Green"}, 503, 501);
        launch();
        ViewGroup rows = openParkedCars(R.id.bar_parked_cars);
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                // "name repark-time" once the car's sign is known
                names.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText().toString());
            }
            // A row counts as complete once its text holds a space, that is once the repark time
            // follows the name.
            return names.size() == 2 && names.stream().allMatch(n -> n.contains(" "));
        });
        // Keeps only each name, the part before the first space.
        names.replaceAll(n -> n.split(" ")[0]);
        List<ParkingEvent> parks = repository().getParkingSessions();
        // Sorts the app's own parking sessions by computed expiry; the car with the earliest one
        // must be the top row.
        parks.sort(Comparator.comparing(p -> repository().computeExpiryDate(repository().getDetailedParkingSession(p.carId))));
        assertEquals(repository().getCarById(parks.get(0).carId).name, names.get(0));

        // Selecting the second row shows that car's info bar; unpark must then clear its park on
        // the server and leave a single row.
        rows.getChildAt(1).performClick();
        waitFor(() -> shown(R.id.parking_info_bar) && names.get(1).equals(text(R.id.parking_info_name)));
        click(R.id.parking_info_unpark);
        waitFor(() -> server.cars.values().stream().anyMatch(c -> c.park == null));
        assertNull(server.cars.values().stream().filter(c -> c.name.equals(names.get(1))).findFirst().get().park);
        waitFor(() -> rows.getChildCount() == 1);
    }

    /** Cars parked at one sign share one cluster icon (another sign has its own); its tap picks among them. */
    @Test
    public void clusterIconOpensThePickerOfItsCars() {
        // Two cars at sign 501 and one at sign 521 must give two clickable ground overlays, one
        // per sign.
        annParked(new String[] {"Red", "Blue", "Green"}, 501, 501, 521);
        launch();
        waitFor(() -> googleMap.getGroundOverlays().stream().filter(GroundOverlay::isClickable).count() == 2);
        // Picks the icon whose latitude is closest to sign 501's, the one holding two cars.
        GroundOverlay icon = googleMap.getGroundOverlays().stream().filter(GroundOverlay::isClickable)
                .min(Comparator.comparingDouble(o -> Math.abs(o.getPosition().latitude - server.signs.get(501).lat))).get();
        tap(icon.getPosition().latitude, icon.getPosition().longitude);
        waitFor(() -> dialog() != null && dialog().isShowing());
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Set.of("Red", "Blue"), Set.of(((ParkedCarAdapter.ParkedCarItem) list.getAdapter().getItem(0)).name,
                ((ParkedCarAdapter.ParkedCarItem) list.getAdapter().getItem(1)).name));
        // Picking the second entry must open that car's info bar.
        shadowOf(list).performItemClick(1);
        waitFor(() -> shown(R.id.parking_info_bar));
        assertEquals(((ParkedCarAdapter.ParkedCarItem) list.getAdapter().getItem(1)).name, text(R.id.parking_info_name));
    }

    @Test
    public void clarifyRefusesASpotFarFromTheSignAndSavesANearOne() {
        annParked(new String[] {"Red"}, 501);
        launch();
        ViewGroup rows = openParkedCars(R.id.parking_info_bar);

        // Opening clarify shows the car cell and the drag hint; cancel must close the clarify
        // buttons again.
        click(R.id.exact_location_address);
        waitFor(() -> shown(R.id.clarify_buttons));
        assertTrue(shown(R.id.cell_car));
        assertEquals(map.getString(R.string.drag_the_car), alert());
        touch(map.findViewById(R.id.clarify_cancel));
        assertFalse(shown(R.id.clarify_buttons));

        click(R.id.exact_location_address);
        waitFor(() -> shown(R.id.clarify_buttons));
        // A spot far from the sign is refused with a toast, and no save_clarify request reaches
        // the server.
        moveCamera(40.7990, -73.9600);
        touch(map.findViewById(R.id.clarify_save));
        assertEquals(map.getString(R.string.far_from_sign), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("save_clarify").isEmpty());

        // A spot close to the sign is saved, and the server's park takes the new latitude.
        moveCamera(40.78867, -73.97118);
        // Keeps the current row so the wait below can tell when the rows were rebuilt.
        View row = rows.getChildAt(0);
        touch(map.findViewById(R.id.clarify_save));
        waitFor(() -> map.getString(R.string.location_was_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Park park = server.cars.values().iterator().next().park;
        assertEquals(40.78867, park.lat, 1e-5);
        // the cars reload that follows shows the car's bar again
        waitFor(() -> rows.getChildAt(0) != row);
        assertTrue(shown(R.id.parking_info_bar));
        assertFalse(shown(R.id.clarify_buttons));
    }

    @Test
    public void locateMeAsksForPermissionAndLocationThenFollowsTheFix() {
        launch();
        // the answer to some other request does not count as the location one
        map.onRequestPermissionsResult(2, new String[0], new int[0]);
        click(R.id.locationButton);
        // The first permission requested must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, granting the permissions must lead to the location settings
        // instead of a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(map.getApplication()).grantPermissions(LOCATION);
        map.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // location is off: the location settings are opened
        waitFor(() -> {
            Intent next = shadowOf(map).getNextStartedActivity();
            return next != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction());
        });

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back from settings with GPS on lets the screen listen for fixes; the fix at
        // 40.78, -73.96 must then move the camera there.
        shadowOf(map).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7800);
        fix.setLongitude(-73.9600);
        fix.setTime(System.currentTimeMillis());
        pause(1100); // the map takes one location a second
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 40.7800) < 1e-6);
    }

    @Test
    public void locationRefusedForGoodPointsToTheAppSettings() {
        launch();
        click(R.id.locationButton);
        // After both permissions are denied, a second tap shows a snackbar whose action must open
        // this app's details page in settings.
        map.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        pause(1100); // the button takes one tap a second
        click(R.id.locationButton);
        View[] found = new View[1];
        // The snackbar's action view is looked up by the material library's id until it appears.
        waitFor(() -> (found[0] = map.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        found[0].performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndALanguageRecreatesTheMapInIt() {
        launch();
        // Each drawer item must start its own screen.
        click(R.id.nav_cars);
        assertEquals(CarsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(R.id.nav_notifications);
        assertEquals(SettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // from the menu the tutorial only closes on Done/Skip
        click(R.id.nav_tutorial);
        assertEquals("menu", shadowOf(map).getNextStartedActivity().getStringExtra("from"));

        // The language is switched on an activity built through a controller, and map is then set
        // to controller.get() after idling, so the checks below read the activity that shows the
        // new language.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        controller.get().findViewById(R.id.lang_es).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map = controller.get();
        assertEquals("es", LocaleManager.getCurrentLocale(map).getLanguage());
        waitFor(() -> map.getString(R.string.nav_cars).equals(text(R.id.nav_cars)));
        // With Spanish set, the cars item must read "Coches".
        assertEquals("Coches", text(R.id.nav_cars));
    }

    // -- rules

    @Test
    public void newCarNamesAreRequiredAndUnique() {
        StubServer.Account ann = signedIn("ann@x.example");
        server.addCar(ann, "Red");
        server.addCar(ann, "Green");
        sync(repository().refreshCurrentUser());
        launch();
        tapSign(503);
        click(R.id.parkStart_bar_park);
        waitFor(() -> dialog() != null && dialog().isShowing());
        // With two cars, park first lists them; the positive button goes on to naming a new car.
        assertEquals(2, ((ListView) dialog().findViewById(R.id.listview)).getAdapter().getCount());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog().findViewById(R.id.carName) != null);
        AlertDialog naming = dialog();

        // An empty name is refused with a toast.
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(map.getString(R.string.car_name_is_required), ShadowToast.getTextOfLatestToast());
        ((EditText) naming.findViewById(R.id.carName)).setText("Red ");
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(map.getString(R.string.name_is_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());

        ((EditText) naming.findViewById(R.id.carName)).setText(" Teal ");
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.cars.values().stream().anyMatch(c -> "Teal".equals(c.name) && c.park != null && c.park.signId == 503));
        assertFalse(naming.isShowing());
    }

    @Test
    public void onlyOneDialogShowsAtATime() {
        launch();
        // With nothing parked, the P button shows a hint dialog; a second click while it shows
        // must add no dialog.
        click(R.id.parkedCarsClick);
        AlertDialog hint = dialog();
        assertTrue(hint.isShowing());
        click(R.id.parkedCarsClick);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Once the hint is dismissed, the next click opens a new dialog, the second in the shown
        // list.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.parkedCarsClick);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog().isShowing());
    }
}
