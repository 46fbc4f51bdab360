/*
 * A Robolectric test that seeds two places for a signed-in account on the StubServer, syncs them
 * and opens PlacesActivity on the synced list. It checks that a tapped row starts MapActivity with
 * the place's id and coordinates, that delete removes the place on the server and from the list,
 * that a refused delete shows an error and keeps the row, and that the empty text shows once a
 * sync leaves no places.
 */
package com.melrimex.mvp.ui.places;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Places list: the saved places, a tap opens the map at the place, delete removes it on
 * the server and from the list, and the empty text once none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {
    private final StubServer server = TestBoilerplateApplication.server();

    private static View row(ListView list, int position) {
        // Builds the row straight from the adapter with no recycled view, so it does not depend on
        // the list having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listOpensThePlaceOnTheMapAndDeletes() {
        StubServer.Account account = signedIn("pia@x.example");
        server.addPlace(account, "Home", 40.7890, -73.9700);
        server.addPlace(account, "Work", 40.7800, -73.9600);
        // The refresh runs asynchronously; the wait holds until both places are stored.
        repository().refreshPlaces().subscribe();
        waitFor(() -> repository().getPlaces().size() == 2);

        PlacesActivity activity = Robolectric.setupActivity(PlacesActivity.class);
        ListView list = activity.findViewById(R.id.listViewPlaces);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.placesEmptyText).getVisibility());
        View work = row(list, 1);
        assertEquals("Work", ((TextView) work.findViewById(R.id.itemName)).getText().toString());

        work.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // b_type 1 opens the map on a place, passed by id together with its latitude and
        // longitude.
        assertEquals(1, map.getIntExtra("b_type", 0));
        assertEquals("Work", repository().getParkingPlace(map.getIntExtra("map_id", -1)).name);
        assertEquals(40.78, map.getDoubleExtra("map_lat", 0), 1e-9);
        assertEquals(-73.96, map.getDoubleExtra("map_lng", 0), 1e-9);

        // Row 0 is the first saved place; after the delete only the other one is left.
        row(list, 0).findViewById(R.id.itemDelete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.places.size());
        assertEquals("Work", server.places.values().iterator().next().name);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());

        // a delete the server refuses: the error shows and the place stays
        server.failNext("remove_place", "");
        row(list, 0).findViewById(R.id.itemDelete).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_occurred) + ": " + activity.getString(R.string.error_unknown),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        // the last place dropped on the server: the synced list empties and shows the empty text
        server.places.clear();
        // A sync after the server drops every place empties the list and shows the empty text.
        repository().refreshPlaces().subscribe();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placesEmptyText).getVisibility());
    }
}
