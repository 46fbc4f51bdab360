package com.melrimex.mvp.ui.map;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map jobs MapActivity carries (PROJECT.md 3-6 and 12): the map with its signs and alerts,
 * tapping a sign and parking, the parked cars, clarifying a car's place and locating the user,
 * driven as the user does against the server stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final StubServer server = TestBoilerplateApplication.server();

    @Before
    public void setUp() {
        repository().getSession().setFirstLaunchDone();
    }

    private static MapActivity launch(Intent intent) {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> map.findViewById(R.id.bottom_buttons).getVisibility() == View.VISIBLE);
        return map;
    }

    private static GoogleMap googleMap(MapActivity map) {
        GoogleMap[] ref = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).d(m -> ref[0] = m);
        waitFor(() -> ref[0] != null);
        return ref[0];
    }

    /** A finger tap on the map view at that place. */
    private static void tap(MapActivity map, GoogleMap googleMap, LatLng place) {
        Point p = googleMap.f().toScreenLocation(place);
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void explore() {
        MapActivity map = launch(new Intent(Intent.ACTION_MAIN));
        GoogleMap gm = googleMap(map);
        waitFor(() -> !server.calls("signs_all_v2").isEmpty());
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); SystemClock.sleep(100); }
        System.out.println("calls " + server.requests.size());
        for (java.util.Map.Entry<String, java.util.Map<String, String>> e : server.requests) System.out.println("  " + e.getKey() + " " + e.getValue());
        System.out.println("camera " + gm.e().c.latitude + "," + gm.e().c.longitude + " z " + gm.e().d);
        for (GroundOverlay o : gm.getGroundOverlays()) System.out.println("overlay " + o.getPosition() + " clickable " + o.b());
        System.out.println("markers " + gm.getMarkers().size() + " tiles " + gm.getTileOverlays().size());
        StubServer.Sign s = server.signs.get(501);
        tap(map, gm, new LatLng(s.lat, s.lng));
        waitFor(() -> map.findViewById(R.id.parkStart_bar).getVisibility() == View.VISIBLE);
        System.out.println("bar: " + text(map, R.id.parkStart_streetName) + " | " + text(map, R.id.parkStart_noParking) + " | " + text(map, R.id.parkStart_tillTime));
    }
}
