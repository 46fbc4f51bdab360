package com.melrimex.mvp.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rx.Observable;

/**
 * Helpers of the screen tests: the app's repository, a signed-in account on the server stand-in,
 * waiting for work that runs on Rx's io threads, and a finger's tap.
 */
public final class Screens {
    private Screens() {
    }

    public static ParkingRepository repository() {
        return BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent().parkingRepository();
    }

    /** An account on the server, signed in on the app (its session stored) as email sign-in does. */
    public static StubServer.Account signedIn(String email) {
        StubServer.Account account = TestBoilerplateApplication.server().addAccount(email, "secret");
        repository().signInWithEmail(email, "secret").toBlocking().first();
        return account;
    }

    /** Waits until the app call completes; fails on its error. */
    public static void sync(Observable<?> call) {
        Object[] result = new Object[1];
        call.subscribe(ok -> result[0] = true, error -> result[0] = error, () -> {
            if (result[0] == null) result[0] = true;
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof Throwable) throw new AssertionError((Throwable) result[0]);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A finger tap on the middle of the view, given to its window; fails if another view takes it. */
    public static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the layout of what just showed
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        boolean[] reached = new boolean[1];
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return false;
        });
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.setOnTouchListener(null);
        assertTrue("the tap reached another view", reached[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
