/*
 * Checks the start of an event set as restricted: the main screen gives way to the login activity,
 * and the event opens only once the profile form and the interests are saved. The setting is
 * created on the server and synced by a first launch; the second launch acts on it. The login,
 * registration and interest screens follow in that order inside LoginActivity, which then starts
 * MainActivity again.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.logIn;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Robolectric test against the local test server, which is started inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictedLoginTest {

    @Test
    public void restrictedEventStartsAtItsLoginScreenAndOpensOnceTheProfileIsComplete() throws Exception {
        AppHost.startServer();
        // The person must already exist on the server, because the restricted login screen offers
        // login and not registration.
        register("kim@example.org", "booth");
        config(5, "event_restricted", "1");
        // This first launch only syncs the restriction setting; the app already shows the event
        // before the setting is known.
        AppHost.launch();

        // The next start, with the setting synced: the login screen instead of the event.
        MainActivity main = AppHost.launch();
        // The main activity finishes itself at once and hands over to LoginActivity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is built into the activity that the app would have opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppHost.settle();
        assertTrue(screen(login) instanceof RestrictedLoginOptionFragment);

        // After login the user has an incomplete profile, so the registration form follows instead
        // of the event.
        logIn(login, "kim@example.org", "booth");
        assertTrue(User.isLoggedIn());
        assertTrue(screen(login) instanceof RestrictedFormRegisterFragment);
        // The job title typed here must reach the server; it is checked at the end.
        type(login, R.id.register_job_field, "Booth staff");
        tap(view(login, R.id.register_button));
        // After the profile, saving the interests completes the flow.
        assertTrue(screen(login) instanceof RestrictedFormEditInterestFragment);
        tap(view(login, R.id.saveButton));

        assertTrue(login.isFinishing());
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new MainActivity must stay open now that the profile is complete.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.settle();
        assertFalse(main.isFinishing());
        assertEquals("Booth staff", stored(SLUG, "person", "email", "kim@example.org").get("job_title").getAsString());
    }
}
