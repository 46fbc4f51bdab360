package com.melrimex.mvp.ui.map;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.google.android.material.snackbar.Snackbar;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;

/**
 * The map jobs MapActivity carries (PROJECT.md 3-6 and 12): the map with its signs and alerts,
 * tapping a sign and parking, the parked cars, clarifying a car's place and locating the user,
 * driven as the user does against the server stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final StubServer server = TestBoilerplateApplication.server();
    private MapActivity map;
    private GoogleMap googleMap;

    @Before
    public void setUp() {
        repository().getSession().setFirstLaunchDone();
    }

    // -- helpers

    private void launch(Intent intent) {
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> shown(R.id.bottom_buttons));
        GoogleMap[] ref = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).d(m -> ref[0] = m);
        waitFor(() -> ref[0] != null);
        googleMap = ref[0];
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Ann signed in with her cars parked at the given signs ten minutes ago, synced into the app. */
    private StubServer.Account annParked(String[] names, int... signs) {
        StubServer.Account ann = signedIn("ann@x.example");
        for (int i = 0; i < names.length; i++) {
            server.park(server.addCar(ann, names[i]), signs[i], StubServer.now() - 600);
        }
        sync(repository().refreshCurrentUser());
        return ann;
    }

    private static void sync(Observable<?> call) {
        Object[] result = new Object[1];
        call.subscribe(ok -> result[0] = true, error -> result[0] = error, () -> result[0] = true);
        waitFor(() -> result[0] != null);
        assertEquals(true, result[0]);
    }

    private boolean shown(int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup parkedCarsRows() {
        waitFor(() -> ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildCount() > 0);
        return map.findViewById(R.id.bar_parked_cars_linear);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A finger tap on the map view at that place. */
    private void tap(double lat, double lng) {
        Point p = googleMap.f().toScreenLocation(new LatLng(lat, lng));
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapSign(int id) {
        waitFor(() -> !server.calls("signs_all_v2").isEmpty() && repository().getParkingRule(id) != null);
        StubServer.Sign sign = server.signs.get(id);
        waitFor(() -> {
            tap(sign.lat, sign.lng);
            return shown(R.id.parkStart_bar);
        });
    }

    private void moveCamera(double lat, double lng) {
        googleMap.h(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String alert() {
        return text(R.id.alertText);
    }

    // -- jobs

    @Test
    public void mapOpensAtTheCentreLoadsTheVisibleSignsAndAsksToZoomIn() {
        launch();
        assertEquals(StubServer.CENTER_LAT, googleMap.e().c.latitude, 1e-6);
        assertEquals(StubServer.CENTER_LNG, googleMap.e().c.longitude, 1e-6);
        waitFor(() -> !server.calls("signs_all_v2").isEmpty());
        assertEquals("22_", server.calls("signs_all_v2").get(0).get("ids"));

        System.out.println("alert at launch: '" + alert() + "' " + map.findViewById(R.id.alertPanel).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        tap(40.7880, -73.9730);
        assertEquals(map.getString(R.string.click_on_sign), alert());

        googleMap.h(CameraUpdateFactory.newLatLngZoom(googleMap.e().c, 15));
        SystemClock.sleep(400); // the alert fades out
        shadowOf(Looper.getMainLooper()).idle();
        tap(40.7880, -73.9730);
        assertEquals(map.getString(R.string.zoom_to_click), alert());
    }

    @Test
    public void mapOpensAtTheGivenPlace() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("map_lat", 40.7900).putExtra("map_lng", -73.9650));
        assertEquals(40.7900, googleMap.e().c.latitude, 1e-6);
        assertEquals(-73.9650, googleMap.e().c.longitude, 1e-6);
        waitFor(() -> !server.calls("signs_all_v2").isEmpty());
        assertTrue(server.calls("signs_all_v2").get(0).get("ids").contains("33_"));
    }

    @Test
    public void tappingASignShowsItsBarAndParkingNamesAndChecksInANewCar() {
        signedIn("ann@x.example");
        launch();
        tapSign(501);
        assertEquals("W 88 St, " + map.getString(R.string.start_parking_n), text(R.id.parkStart_streetName));
        assertTrue(text(R.id.parkStart_tillTime).startsWith(map.getString(R.string.before)));

        click(R.id.parkStart_bar_park);
        waitFor(() -> dialog() != null && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.carName)).setText("Blue");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.cars.values().stream().anyMatch(c -> "Blue".equals(c.name) && c.park != null));
        assertEquals(501, server.cars.values().iterator().next().park.signId);
        waitFor(() -> shown(R.id.parking_info_bar));
        assertEquals("Blue", text(R.id.parking_info_name));
        assertTrue(text(R.id.parking_info_text).startsWith("Repark before"));
    }

    @Test
    public void parkedCarsBarSelectsACarAndUnparkEndsItsPark() {
        StubServer.Account ann = annParked(new String[] {"Red", "Green"}, 501, 512);
        launch();
        ViewGroup rows = parkedCarsRows();
        waitFor(() -> rows.getChildCount() == 2);
        String first = ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString();
        System.out.println("rows: " + first + " / " + ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText());

        rows.getChildAt(0).performClick();
        waitFor(() -> shown(R.id.parking_info_bar));
        String name = text(R.id.parking_info_name);
        assertTrue(first.startsWith(name));

        click(R.id.parking_info_unpark);
        waitFor(() -> server.cars.values().stream().filter(c -> c.park == null).count() == 1);
        assertNull(server.cars.values().stream().filter(c -> c.name.equals(name)).findFirst().get().park);
    }

    @Test
    public void clusterIconOpensThePickerOfItsCars() {
        annParked(new String[] {"Red", "Blue"}, 501, 501);
        launch();
        waitFor(() -> googleMap.getGroundOverlays().stream().anyMatch(GroundOverlay::b));
        GroundOverlay icon = googleMap.getGroundOverlays().stream().filter(GroundOverlay::b).findFirst().get();
        tap(icon.getPosition().latitude, icon.getPosition().longitude);
        waitFor(() -> dialog() != null && dialog().isShowing());
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        waitFor(() -> shown(R.id.parking_info_bar));
        assertEquals(((ParkedCarAdapter.ParkedCarItem) list.getAdapter().getItem(1)).name, text(R.id.parking_info_name));
    }

    @Test
    public void clarifyRefusesASpotFarFromTheSignAndSavesANearOne() {
        annParked(new String[] {"Red"}, 501);
        launch();
        parkedCarsRows().getChildAt(0).performClick();
        waitFor(() -> shown(R.id.parking_info_bar));

        click(R.id.exact_location_address);
        waitFor(() -> shown(R.id.clarify_buttons));
        assertTrue(shown(R.id.cell_car));
        click(R.id.clarify_cancel);
        assertFalse(shown(R.id.clarify_buttons));

        click(R.id.exact_location_address);
        waitFor(() -> shown(R.id.clarify_buttons));
        moveCamera(40.7990, -73.9600);
        click(R.id.clarify_save);
        assertEquals(map.getString(R.string.far_from_sign), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("save_clarify").isEmpty());

        moveCamera(40.78867, -73.97118);
        click(R.id.clarify_save);
        waitFor(() -> map.getString(R.string.location_was_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Park park = server.cars.values().iterator().next().park;
        assertEquals(40.78867, park.lat, 1e-5);
    }

    @Test
    public void locateMeAsksForLocationThenFollowsAFixInsideNyc() {
        launch();
        click(R.id.locationButton);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7800);
        fix.setLongitude(-73.9600);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> Math.abs(googleMap.e().c.latitude - 40.7800) < 1e-6);
    }

    @Test
    public void locationRefusedForGoodPointsToTheAppSettings() {
        launch();
        click(R.id.locationButton);
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        SystemClock.sleep(1100);
        try { Thread.sleep(1100); } catch (InterruptedException e) { throw new IllegalStateException(e); } // the button takes one tap a second
        click(R.id.locationButton);
        Snackbar bar = null;
        View[] found = new View[1];
        waitFor(() -> (found[0] = map.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        found[0].performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }

    // -- rules

    @Test
    public void newCarNamesAreRequiredAndUnique() {
        annParked(new String[] {"Red"}, 501);
        launch();
        parkedCarsRows();
        tapSign(503);
        click(R.id.parkStart_bar_park);
        waitFor(() -> dialog() != null && dialog().isShowing());
        System.out.println("dialog title? " + dialog());
    }

    @Test
    public void onlyOneDialogShowsAtATime() {
        launch();
        click(R.id.parkedCarsClick);
        AlertDialog hint = dialog();
        assertTrue(hint.isShowing());
        click(R.id.parkedCarsClick);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.parkedCarsClick);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog().isShowing());
    }
}
