package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.login.AccountSteps;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import static net.lanranor.appgrade.login.AccountSteps.SLUG;
import static net.lanranor.appgrade.login.AccountSteps.screen;
import static net.lanranor.appgrade.login.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestrictedLoginTest {

    @Test
    public void restrictedEventStartsAtItsLoginScreenAndOpensOnceTheProfileIsComplete() throws Exception {
        AppHost.startServer();
        AccountSteps.register("kim@example.org", "booth");
        AccountSteps.config(5, "event_restricted", "1");
        AppHost.launch();

        // The next start, with the setting synced: the login screen instead of the event.
        MainActivity main = AppHost.launch();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppHost.settle();
        assertTrue(screen(login) instanceof RestrictedLoginOptionFragment);

        AccountSteps.logIn(login, "kim@example.org", "booth");
        assertTrue(User.isLoggedIn());
        assertTrue(screen(login) instanceof RestrictedFormRegisterFragment);
        ((TextView) screen(login).getView().findViewById(R.id.register_job_field)).setText("Booth staff");
        tap(screen(login).getView().findViewById(R.id.register_button));
        assertTrue(screen(login) instanceof RestrictedFormEditInterestFragment);
        tap(screen(login).getView().findViewById(R.id.saveButton));

        assertTrue(login.isFinishing());
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.settle();
        assertFalse(main.isFinishing());
        assertEquals("Booth staff", AccountSteps.person(SLUG, "kim@example.org").get("job_title").getAsString());
    }
}
