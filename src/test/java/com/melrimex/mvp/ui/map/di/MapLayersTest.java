/*
 * Tests for the map layer presenters built by the di factories, run on a launched MapActivity. The
 * holiday test serves two back-to-back periods of one holiday, syncs them before the launch,
 * refreshes a new SuspensionPresenter started on the map and reads the labels of the holidays bar.
 * The squares test wires location, camera and square presenters to a private RxBus through
 * provider lambdas, posts camera bounds events on it and records every square update, then moves
 * the camera away and checks the alert text.
 */
package com.melrimex.mvp.ui.map.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.data.model.Square;
import com.melrimex.mvp.injection.component.ApplicationComponent;
import com.melrimex.mvp.ui.Screens;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Rules of the map layers the map jobs rest on, driven on the launched map screen: the
 * suspension labels and the squares seen by the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {
    private ApplicationComponent app;
    private MapActivity map;

    @Before
    public void setUp() {
        app = BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent();
        // Every test starts with the first launch marked done.
        app.parkingRepository().getSession().setFirstLaunchDone();
    }

    /** Launches the map screen and returns its map (the stand-in). */
    private GoogleMap launch() {
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap[] google = new GoogleMap[1];
        // The map comes through a callback; the one-slot array carries it out of the lambda.
        fragment().getMapAsync(g -> google[0] = g);
        Screens.waitFor(() -> google[0] != null);
        return google[0];
    }

    private SupportMapFragment fragment() {
        return (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** Consecutive periods of one holiday merge into one label. */
    @Test
    public void suspensionLabelsMergeConsecutivePeriodsOfOneHoliday() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Day strings are formatted in New York time, so the served dates match that zone's
        // calendar days.
        day.setTimeZone(TimeZones.NEW_YORK);
        long now = System.currentTimeMillis(), d = TimeUnit.DAYS.toMillis(1);
        serve(day, now - d, now - d, "Zed Day");
        // Yesterday alone, then today through tomorrow: two periods with no gap between them.
        serve(day, now, now + d, "Zed Day");
        // synced before the launch, so the map's own sync finds the version already stored
        app.parkingRepository().checkForUpdates().toBlocking().first();
        launch();

        // A new presenter on the app's bus, started on the launched screen; refresh fills the
        // holidays bar.
        SuspensionPresenter layer = new SuspensionPresenterFactory(app::eventBus).get();
        layer.start(map, app.parkingRepository());
        layer.refresh();

        // The expected dates use the app's date pattern and locale, as the labels do.
        SimpleDateFormat shown = new SimpleDateFormat(map.getString(R.string.date_holidays), AppUtils.getLocale(map));
        List<Spanned> zed = labels("Zed Day");
        assertEquals(1, zed.size());
        // Formatting and parsing each time back to a day string cuts it to the start of its New
        // York day, so the merged label reads from yesterday to tomorrow.
        assertTrue(zed.get(0).toString().startsWith(shown.format(day.parse(day.format(now - d)))
                + " " + map.getString(R.string.to) + " " + shown.format(day.parse(day.format(now + d)))));
    }

    /** Only the squares the camera sees are posted, once per change; a centre outside NYC warns. */
    @Test
    public void visibleSquaresArePostedOnChangeAndOutsideNycWarns() {
        GoogleMap google = launch();
        RxBus bus = new RxBus();
        ParkingRepository repository = app.parkingRepository();
        // A private bus keeps the screen's own presenters from posting into these checks.
        LocationPresenter location = new LocationPresenterFactory(() -> bus).get();
        MapCameraPresenter camera = new MapPresenterFactory(() -> bus, () -> location).get();
        camera.attach(map, repository);
        camera.onMapReady(google);

        SquarePresenter squares = new SquarePresenterFactory(() -> bus, () -> camera, () -> repository).get();
        squares.attach(map);
        squares.squares.add(new Square(1, 40.70, 40.72, -74.02, -74.00, 0, 0));
        // The view's corners lie within the first square's number ranges and far from the
        // second's, so only id 1 is expected.
        squares.squares.add(new Square(2, 40.80, 40.82, -73.96, -73.94, 0, 1));
        List<List<Integer>> posted = new ArrayList<>();
        bus.ofType(SquarePresenter.SquareUpdate.class).subscribe(u -> posted.add(new ArrayList<>(u.ids)));
        LatLngBounds view = new LatLngBounds(new LatLng(40.705, -74.015), new LatLng(40.715, -74.005));

        bus.post(new MapCameraPresenter.CameraBoundsEvent(view, 17, false));
        // Posting the same bounds and zoom again adds no update.
        bus.post(new MapCameraPresenter.CameraBoundsEvent(view, 17, false));
        assertEquals(Arrays.asList(Arrays.asList(1)), posted);
        // A zoom change with the same bounds counts as a change and posts again.
        bus.post(new MapCameraPresenter.CameraBoundsEvent(view, 18, false));
        assertEquals(2, posted.size());

        // The camera centre moves outside NYC; the next bounds event raises the warning.
        google.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(42.65, -73.75)));
        bus.post(new MapCameraPresenter.CameraBoundsEvent(view, 18, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.you_not_in_nyc), ((TextView) map.findViewById(R.id.alertText)).getText().toString());
    }

    /** Adds a holiday (neither from the API nor major) to the ones the server stand-in serves. */
    private static void serve(SimpleDateFormat day, long from, long to, String name) {
        // The day strings are parsed back as LocalDate for the server's holiday record.
        TestBoilerplateApplication.server().addHoliday(LocalDate.parse(day.format(from)), LocalDate.parse(day.format(to)),
                "ASP suspended", name, false).api = false;
    }

    /** The labels of the holidays bar naming the given holiday. */
    private List<Spanned> labels(String name) {
        List<Spanned> found = new ArrayList<>();
        ViewGroup bar = map.findViewById(R.id.bar_holidays_linear);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            // Only labels containing the name are kept, so other holidays are ignored.
            if (label.getText().toString().contains(name)) found.add((Spanned) label.getText());
        }
        return found;
    }
}
