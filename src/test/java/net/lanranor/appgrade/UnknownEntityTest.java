/*
 * Checks that a side menu entry whose mode the app cannot show opens the placeholder screen, whose
 * text asks for an update. It also checks that the placeholder's button starts a view intent for
 * the app's store page.
 */
package net.lanranor.appgrade;

import android.content.Intent;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnknownEntityTest {

    @Test
    public void menuEntryWithAnUnknownModeOffersTheAppUpdate() throws Exception {
        AppHost.startServer();
        MainActivity activity = AppHost.launch();

        menu(activity, "Photo gallery");
        assertTrue(screen(activity) instanceof UnknownEntityFragment);
        assertTrue(AppHost.screenText(activity).contains("Content not available\n"
                + "This content needs a newer version of the app. Update the app to see it.\nUpdate the app\n"));
        // performClick does not let the looper run; the started intent is read straight from the
        // shadow's queue of started activities.
        activity.findViewById(R.id.button_credential_redirect).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.lanranor", store.getDataString());
    }
}
