/*
 * Checks the cars screen in Robolectric: the test seeds the shared StubServer with a signed-in
 * account that owns one parked car and follows another account's unparked car, then opens
 * CarsActivity and reads each list row back as a name-to-details map. The screen first shows its
 * empty view, and the list fills only after the repository refreshes the current user.
 */
package com.melrimex.mvp.ui.cars;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Cars: the user's own and shared cars with their owner and parked state.
 */
@RunWith(RobolectricTestRunner.class)
public class CarsActivityTest {

    @Test
    public void listsOwnAndSharedCarsWithOwnerAndParkedState() {
        StubServer server = TestBoilerplateApplication.server();
        StubServer.Account user = signedIn("cara@x.example");
        // Parks the own car at sign 501, 600 seconds (ten minutes) before the server's clock, so
        // it reads as parked.
        server.park(server.addCar(user, "Red"), 501, StubServer.now() - 600);
        StubServer.Car shared = server.addCar(server.addAccount("otto@x.example", "pass1"), "Blue");
        shared.ownerName = "Otto";
        // Making the signed-in account a follower of the other account's car is what puts that car
        // in this user's list as a shared one.
        server.addFollower(shared, "Cara", user);

        CarsActivity activity = Robolectric.setupActivity(CarsActivity.class);
        // Waiting for the empty view first shows that the screen starts with no cars before any
        // refresh.
        waitFor(() -> activity.findViewById(R.id.carsEmpty).getVisibility() == View.VISIBLE);

        // The subscription's result is ignored; the wait below polls the adapter until both rows
        // arrive.
        repository().refreshCurrentUser().subscribe();
        ListView list = activity.findViewById(R.id.carsList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows are keyed by car name so the checks do not depend on the adapter's order.
        Map<String, String> details = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            details.put(row.get("name"), row.get("details"));
        }
        // Details join the ownership text and the parked state with " · "; a shared car shows its
        // owner's name where an own car shows the mine text.
        assertEquals(activity.getString(R.string.car_mine) + " · " + activity.getString(R.string.car_parked), details.get("Red"));
        assertEquals(activity.getString(R.string.car_owner, "Otto") + " · " + activity.getString(R.string.car_not_parked), details.get("Blue"));
        assertEquals(View.GONE, activity.findViewById(R.id.carsEmpty).getVisibility());
    }
}
