/*
 * Tests the list screen fed by SyncService: MainActivity starts the service when it launches, and
 * the test takes that intent from the shadow and runs the service itself with startCommand,
 * because Robolectric records a started service without running it. The service fetches from the
 * shared StubServer, whose ribotsJson sets the reply, and the adapter fills from the stored table;
 * an empty reply clears the list and shows a toast with the empty text.
 */
package com.melrimex.mvp.ui.main;

import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Ribots list: the screen starts SyncService, which fills the table from the ribots API,
 * and the list shows them; an empty table shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void syncServiceFillsTheList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is empty before any sync, so the three rows below can only come from the
        // service.
        assertEquals(0, list.getAdapter().getItemCount());

        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // Runs the captured intent on a new service instance with no flags and start id 1.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);

        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // RecyclerView creates its child views only after measure and layout, so the list is laid
        // out in a 480x800 box before getChildAt(0) can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView name = list.getChildAt(0).findViewById(R.id.text_name);
        TextView email = list.getChildAt(0).findViewById(R.id.text_email);
        assertEquals("Ada Stone", name.getText().toString());
        assertEquals(true, email.getText().toString().contains("@"));
        // The colour swatch's background must be a ColorDrawable whose colour, alpha included,
        // equals the given value.
        assertEquals(0xffe91e63, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.view_hex_color).getBackground()).getColor());
    }

    @Test
    public void aSyncThatEmptiesTheTableShowsTheEmptyState() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Intent sync = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Clearing the toasts first makes the wait below see only a toast from the second sync.
        ShadowToast.reset();

        // An empty JSON array as the next reply makes the sync empty the table.
        TestBoilerplateApplication.server().ribotsJson = "[]";
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
