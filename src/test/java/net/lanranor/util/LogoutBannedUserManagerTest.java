/*
 * Checks that a logged-in user stays logged in when the app returns to the foreground, and is
 * logged out once the server bans them. After the ban, the login flag clears, the stored pass hash
 * for the event becomes empty, and the drawer header offers Log in again.
 */
package net.lanranor.util;

import android.widget.TextView;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.logIn;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutBannedUserManagerTest {

    @Test
    public void aUserTheServerBansIsLoggedOutOfTheEventWhenTheAppComesBack() throws Exception {
        AppHost.startServer();
        register("robin@example.org", "pw1");
        ActivityController<MainActivity> app = AppHost.launchController();
        menu(app.get(), "Login");
        logIn(app.get(), "robin@example.org", "pw1");

        // Coming back checks the stored login again: still valid.
        app.pause().stop().restart().resume();
        AppHost.settle();
        assertTrue(User.isLoggedIn());

        // Only the ban changes between the two returns, so it alone causes the logout.
        AppHost.server.ban(SLUG, "robin@example.org");
        app.pause().stop().restart().resume();
        AppHost.settle();
        assertFalse(User.isLoggedIn());
        assertEquals("", User.getPassHash(SLUG));
        assertEquals("Log in", ((TextView) app.get().findViewById(R.id.drawer_header_person_name)).getText().toString());
    }
}
