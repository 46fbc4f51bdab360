/*
 * Checks the notifications switch of SettingsActivity against the session's stored flag. Each tap
 * flips the flag, sends one "notifications_on_off" call that sets the account's notifications
 * field, and changes the FirebaseMessaging topics. The test waits on the running count of those
 * calls, so the taps must be counted in order across the test. The topic subscribed on switching
 * on follows the language chosen with LocaleManager at that moment.
 */
package com.melrimex.mvp.ui.settings;

import static com.melrimex.mvp.ui.Screens.repository;
import static com.melrimex.mvp.ui.Screens.signedIn;
import static com.melrimex.mvp.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melrimex.mvp.R;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Notifications setting: the switch shows the stored setting; a tap stores it, tells the
 * server and moves the FCM topics (the language's topic when on, none when off).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final StubServer server = TestBoilerplateApplication.server();

    /**
     * calls is the running total of "notifications_on_off" calls expected after this tap: 1, 2, 3,
     * 4 in the test below. The switch is held pressed while its click listener runs.
     */
    private void tap(Switch sw, int calls) {
        sw.setPressed(true);
        sw.performClick();
        sw.setPressed(false);
        waitFor(() -> server.calls("notifications_on_off").size() == calls);
    }

    @Test
    public void switchStoresTheSettingTellsTheServerAndMovesTopics() {
        StubServer.Account account = signedIn("nora@x.example");
        // Set before launch, so the switch should come up checked.
        repository().getSession().setNotificationsEnabled(true);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        Switch sw = activity.findViewById(R.id.switchNotifications);
        assertTrue(sw.isChecked());
        // Opening the screen and showing the stored value send nothing to the server.
        assertTrue(server.calls("notifications_on_off").isEmpty());

        tap(sw, 1);
        assertFalse(repository().getSession().isNotificationsEnabled());
        // Switching off stores "5" on the account; switching on (below) stores "0".
        assertEquals("5", account.notifications);
        // Topic changes finish later than the server call, so they get their own wait.
        waitFor(() -> !FirebaseMessaging.getInstance().getTopics().contains("notify_en"));

        tap(sw, 2);
        assertTrue(repository().getSession().isNotificationsEnabled());
        assertEquals("0", account.notifications);
        waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("notify_en"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("notify_es"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("notify_ru"));

        // the topic follows the language picked in the app
        LocaleManager.setLanguage(activity, "es");
        // After "es" is chosen, the switch goes off (call 3) and back on (call 4), so the
        // resubscription picks up the new language: "notify_es" is added and "notify_en" removed.
        tap(sw, 3);
        tap(sw, 4);
        waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("notify_es"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("notify_en"));
    }
}
