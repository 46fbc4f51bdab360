package com.melrimex.mvp.ui.map;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzScratchShot {
    @Test
    public void shot() throws Exception {
        repository().getSession().setFirstLaunchDone();
        StubServer server = TestBoilerplateApplication.server();
        StubServer.Account ann = signedIn("ann@x.example");
        server.park(server.addCar(ann, "Red"), 501, StubServer.now() - 600);
        server.park(server.addCar(ann, "Green"), 503, StubServer.now() - 600);
        Object[] r = new Object[1];
        repository().refreshCurrentUser().subscribe(o -> r[0] = 1, e -> r[0] = 2, () -> r[0] = 1);
        waitFor(() -> r[0] != null);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildCount() == 2);
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        save(map, "/tmp/ms-shot1.png");
        ((ViewGroup) map.findViewById(R.id.bar_parked_cars_linear)).getChildAt(0).performClick();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        save(map, "/tmp/ms-shot2.png");
    }

    private static void save(MapActivity map, String path) throws Exception {
        View root = map.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
