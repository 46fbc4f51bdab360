package com.melrimex.mvp.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Helpers of the screen tests: the app's repository, a signed-in account on the server stand-in,
 * and waiting for work that runs on Rx's io threads.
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
        repository().registerWithEmail(email, "secret").toBlocking().first();
        return account;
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
}
