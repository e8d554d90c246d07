/*
 * Checks that the lead tour appears the first time the side menu opens and steps through two cards
 * with Got it. It must not appear again, either on reopening the menu or in a freshly launched
 * activity, so its seen state outlives the activity.
 */
package net.lanranor.util;

import android.support.v4.view.GravityCompat;

import net.lanranor.AppHost;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.lanranor.Steps.drawer;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OnboardingTest {

    @Test
    public void leadTourShowsOnceWhenTheSideMenuOpens() throws Exception {
        AppHost.startServer();
        MainActivity activity = AppHost.launch();

        openSideMenu(activity);
        assertTrue(AppHost.screenText(activity).contains("Capture leads\n"
                + "Scan the badges of the people you meet and keep all your leads in one place.\nGot it\n"));
        tap(activity, "Got it");
        assertTrue(AppHost.screenText(activity).contains("Scan a badge\n"));
        tap(activity, "Got it");
        // After the second Got it the tour is gone.
        assertFalse(AppHost.screenText(activity).contains("Got it"));

        drawer(activity, GravityCompat.START, false);
        openSideMenu(activity);
        assertFalse(AppHost.screenText(activity).contains("Got it"));
        MainActivity next = AppHost.launch();
        openSideMenu(next);
        assertFalse(AppHost.screenText(next).contains("Got it"));
    }

    /**
     * Opens the left drawer and lets pending UI work run before the screen text is read.
     */
    private static void openSideMenu(MainActivity activity) {
        drawer(activity, GravityCompat.START, true);
        settle();
    }
}
