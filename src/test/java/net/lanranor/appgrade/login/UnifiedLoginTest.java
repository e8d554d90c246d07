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

import static net.lanranor.appgrade.login.AccountSteps.SLUG;
import static net.lanranor.appgrade.login.AccountSteps.dialog;
import static net.lanranor.appgrade.login.AccountSteps.screen;
import static net.lanranor.appgrade.login.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnifiedLoginTest {

    private static final String WORKSHOP = "demo-workshop-day";

    @Test
    public void theEventsLoginEntersItsSubeventAndOneLogoutLeavesBoth() throws Exception {
        AppHost.startServer();
        long personId = AccountSteps.register("robin@example.org", "pw1").getAsJsonObject("person").get("id").getAsLong();
        AccountSteps.config(3, "event_unified_login_enable", "1");
        MainActivity activity = AppHost.launch();
        AccountSteps.menu(activity, "Login");
        AccountSteps.logIn(activity, "robin@example.org", "pw1");
        assertTrue(screen(activity) instanceof ProfileFragment);

        // The subevent is entered with the event's login; its first visit asks for the profile's details.
        NavigationManager.INSTANCE.open(activity, "subevent", 1L);
        AppHost.settle();
        tap(activity, "Enter event");
        assertTrue(User.isLoggedIn(WORKSHOP));
        assertEquals("robin@example.org", User.getLogin(WORKSHOP));
        assertEquals(personId, User.getParticipantId(WORKSHOP));
        SubeventFormRegisterAboutFragment about = screen(activity);
        about.mRegisterJobTitle.setText("Workshop host");
        tap(about.mRegisterButton);
        assertEquals(WORKSHOP, activity.getEventSlug());
        assertEquals("Workshop host", AccountSteps.person(WORKSHOP, "robin@example.org").get("job_title").getAsString());

        AccountSteps.menu(activity, "Login");
        tap(activity, "Log out");
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(User.isLoggedIn(WORKSHOP));
        assertFalse(User.isLoggedIn(SLUG));
    }
}
