package com.melrimex.mvp;

import com.melrimex.stubserver.StubServer;

import java.io.IOException;

/**
 * The application of every Robolectric test (Robolectric picks Test&lt;ApplicationClass&gt; from the
 * application's package by itself). It starts the server stand-in once on 127.0.0.1 (any free
 * port), resets its state to the synthetic data set and points the app at it (system properties
 * api.base.url and ribots.base.url) before BoilerplateApplication.onCreate, so each test starts
 * with a fresh server state and no accounts.
 *
 * <pre>
 * StubServer server = TestBoilerplateApplication.server();
 * StubServer.Account user = server.addAccount("a@b.example", "pass"); // then sign in through the app
 * ... drive the app ...
 * assertEquals(1, server.calls("save_fcm_token").size());
 * </pre>
 */
public class TestBoilerplateApplication extends BoilerplateApplication {
    private static StubServer server;

    /** The running server stand-in (started on first use). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Puts the server back to the synthetic data set (done before every test already). */
    public static void resetServer() {
        server().reset();
    }

    @Override
    public void onCreate() {
        resetServer();
        System.setProperty("api.base.url", server().baseUrl());
        System.setProperty("ribots.base.url", server().baseUrl() + "/");
        super.onCreate();
    }
}
