/*
 * Checks that, with unified login turned on for the event, the event's session also logs the user
 * into a subevent. The test registers a person on the test server, turns on the setting, logs in
 * from the menu and opens the subevent. It then fills the subevent's first-visit profile form.
 * Finally a single logout from the event must end both sessions.
 */
package net.lanranor.appgrade.login;

import android.content.DialogInterface;

import net.lanranor.AppHost;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A Robolectric test that works against the local test server started at the beginning of the
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedLoginTest {

    /**
     * The subevent's slug, under which its own login state and stored records are kept.
     */
    private static final String WORKSHOP = "demo-workshop-day";

    @Test
    public void theEventsLoginEntersItsSubeventAndOneLogoutLeavesBoth() throws Exception {
        AppHost.startServer();
        // The person id is kept, because the subevent's session must point at the same
        // participant.
        long personId = personId(register("robin@example.org", "pw1"));
        // The config record turns unified login on; it has to be on the server before launch so
        // that the first sync brings it.
        config(3, "event_unified_login_enable", "1");
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "robin@example.org", "pw1");
        assertTrue(screen(activity) instanceof ProfileFragment);

        // The subevent is entered with the event's login; its first visit asks for the profile's details.
        NavigationManager.INSTANCE.open(activity, "subevent", 1L);
        AppHost.settle();
        // Entering uses the event's login, so no credentials are typed for the subevent.
        tap(activity, "Enter event");
        assertTrue(User.isLoggedIn(WORKSHOP));
        assertEquals("robin@example.org", User.getLogin(WORKSHOP));
        assertEquals(personId, User.getParticipantId(WORKSHOP));
        SubeventFormRegisterAboutFragment about = screen(activity);
        about.mRegisterJobTitle.setText("Workshop host");
        // The registration button saves the job title and switches the app to the workshop's slug.
        tap(about.mRegisterButton);
        assertEquals(WORKSHOP, activity.getEventSlug());
        // The job title is read back from the server's person record for the workshop, proving
        // that the form was sent and not only kept locally.
        assertEquals("Workshop host", stored(WORKSHOP, "person", "email", "robin@example.org").get("job_title").getAsString());

        menu(activity, "Login");
        tap(activity, "Log out");
        // Confirming the logout dialog must clear the sessions of both the subevent and the main
        // event.
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(User.isLoggedIn(WORKSHOP));
        assertFalse(User.isLoggedIn(SLUG));
    }
}
