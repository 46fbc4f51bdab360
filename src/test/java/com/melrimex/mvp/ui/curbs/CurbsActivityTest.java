/*
 * Opens CurbsActivity from an explicit intent whose extras carry a type code, a centre and a zoom,
 * waits until the activity's map field is set, and compares the camera with those extras. The
 * tolerances (1e-9 for the coordinates, 1e-6 for the float zoom) require the values to reach the
 * camera unchanged.
 */
package com.melrimex.mvp.ui.curbs;

import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Curbs: the map opens at the centre and zoom it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class CurbsActivityTest {

    @Test
    public void mapOpensAtTheGivenCentreAndZoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurbsActivity.class)
                .putExtra("b_type", 3).putExtra("lat", 40.7885).putExtra("lng", -73.9709).putExtra("zoom", 17.5f);
        CurbsActivity activity = Robolectric.buildActivity(CurbsActivity.class, intent).setup().get();

        // The map field is set asynchronously, so the camera can only be read once it is non-null.
        waitFor(() -> activity.map != null);
        CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(40.7885, camera.target.latitude, 1e-9);
        assertEquals(-73.9709, camera.target.longitude, 1e-9);
        assertEquals(17.5f, camera.zoom, 1e-6);
    }
}
