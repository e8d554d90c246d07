/*
 * Checks periodic logout with a limit of 60 seconds. Each stop writes a background timestamp to
 * the event's preferences. The test moves it back by the wanted time, and the next resume compares
 * the gap with the limit. 59 seconds keeps the user logged in with no new screen; 60 seconds logs
 * out and starts LoginActivity, so the limit is reached at exactly 60.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.Intent;

import net.lanranor.AppHost;
import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.logIn;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutPeriodicTimeManagerTest {

    @Test
    public void aUserLongerInTheBackgroundThanTheConfiguredTimeIsLoggedOutToTheLoginScreen() throws Exception {
        AppHost.startServer();
        register("robin@example.org", "pw1");
        config(9, "logout_periodic_time", "60");
        ActivityController<MainActivity> app = AppHost.launchController();
        menu(app.get(), "Login");
        logIn(app.get(), "robin@example.org", "pw1");
        assertTrue(User.isLoggedIn());
        // Drops the activities started by the login, so the later checks see only what the return
        // starts.
        shadowOf(app.get()).clearNextStartedActivities();

        backgroundFor(app, 59);
        assertTrue(User.isLoggedIn());
        assertNull(shadowOf(app.get()).getNextStartedActivity());

        backgroundFor(app, 60);
        assertFalse(User.isLoggedIn());
        Intent next = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Sends the app to the background, as if it stayed there this many seconds, and brings it back. */
    private static void backgroundFor(ActivityController<MainActivity> app, long seconds) {
        app.pause().stop();
        Context context = AppgradeApplication.getContext();
        long since = context.getSharedPreferences(SLUG, Context.MODE_PRIVATE)
                .getLong(SharedPreferencesTags.APP_ENTERS_BACKGROUND_TIMESTAMP, 0);
        // A zero here would mean stop never wrote the timestamp; each call rewrites it, so the
        // second call measures from its own stop.
        assertTrue(since > 0);
        // The shift is in milliseconds, so 60 seconds moves the timestamp back by 60000.
        context.getSharedPreferences(SLUG, Context.MODE_PRIVATE).edit()
                .putLong(SharedPreferencesTags.APP_ENTERS_BACKGROUND_TIMESTAMP, since - seconds * 1000).commit();
        // restart() also starts the activity
        app.restart().resume();
        AppHost.settle();
    }
}
