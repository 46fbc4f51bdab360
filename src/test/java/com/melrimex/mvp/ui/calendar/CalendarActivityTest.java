/*
 * Opens CalendarActivity before and after a holiday sync and reads its list rows, each a map
 * holding a title and a dates string. Before any sync the empty view shows; after checkForUpdates
 * a new activity hides it and lists holidays already on the StubServer along with an added
 * multi-day one. Rows must come in order of their start dates, whatever order the server sends
 * them in.
 */
package com.melrimex.mvp.ui.calendar;

import static com.melrimex.mvp.ui.Screens.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ASP calendar: nothing before the holidays sync, then the suspensions around today with
 * their days.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Test
    public void showsTheSyncedSuspensions() {
        CalendarActivity empty = Robolectric.setupActivity(CalendarActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.calendarEmpty).getVisibility());

        // a long suspension served before a shorter one that starts inside it
        StubServer server = TestBoilerplateApplication.server();
        LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
        server.addHoliday(today.minusDays(1), today.plusDays(20), "Recess Days", "RD", false);
        // Moves the just-added holiday from the end of the server list to index 1, so the order
        // served differs from the order by start.
        server.holidays.add(1, server.holidays.remove(server.holidays.size() - 1));
        repository().checkForUpdates().toBlocking().first();
        CalendarActivity activity = Robolectric.setupActivity(CalendarActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.calendarEmpty).getVisibility());
        ListView list = activity.findViewById(R.id.calendarList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            titles.add(row.get("title"));
            assertFalse(row.get("dates").isEmpty());
            // Titles ending in "Days" span several days and show a range with an en dash; the
            // others show a single date.
            assertEquals(row.get("title").endsWith("Days"), row.get("dates").contains("–"));
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Past Day", "Major Day", "Minor Days")));
        assertTrue(titles.indexOf("Past Day") < titles.indexOf("Major Day"));
        // by their starts
        assertTrue(titles.toString(), titles.indexOf("Recess Days") < titles.indexOf("Major Day"));
    }
}
