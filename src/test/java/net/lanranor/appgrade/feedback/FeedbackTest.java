/*
 * Robolectric tests for the feedback form: a complete form is sent to the local server and leads
 * to the sent screen, while incomplete or invalid input is stopped in the app with a toast. The
 * first test takes the activity's controller so the reply to the send can be delivered while the
 * app is in the background. The second test shows that typed text survives leaving the screen and
 * coming back to it.
 */
package net.lanranor.appgrade.feedback;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.lanranor.Steps.answeredInBackground;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.text;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void sendsTheFormToTheServerAndShowsTheSentScreen() throws Exception {
        // The controller, not just the activity, is kept so that answeredInBackground can take the
        // app through the background while the reply arrives.
        ActivityController<MainActivity> app = AppHost.launchController();
        MainActivity activity = app.get();

        assertTrue(menu(activity, "Feedback") instanceof FeedbackFragment);
        type(activity, R.id.userNameEditText, "Kim");
        type(activity, R.id.userEmailEditText, "kim@example.org");
        type(activity, R.id.subjectEditText, "Great app");
        type(activity, R.id.infoEditText, "Works well");
        // the server's reply comes while the app is in the background
        view(activity, R.id.layoutSendButton).performClick();
        answeredInBackground(app);

        assertTrue(screen(activity) instanceof FeedbackSentFragment);
        List<JsonObject> sent = AppHost.server.stored("demo-event", "feedback");
        assertEquals(1, sent.size());
        assertEquals("kim@example.org", sent.get(0).get("user_email").getAsString());
        assertEquals("Great app", sent.get(0).get("name").getAsString());
        // Only the start of info is checked, which leaves room for text stored after the typed
        // body.
        assertTrue(sent.get(0).get("info").getAsString().startsWith("Works well"));

        // Back returns to the form with the name kept and the subject cleared.
        tap(activity, "Back");
        assertTrue(screen(activity) instanceof FeedbackFragment);
        assertEquals("Kim", text(activity, R.id.userNameEditText));
        assertEquals("", text(activity, R.id.subjectEditText));
    }

    @Test
    public void keepsUnsentTextAndChecksTheFieldsBeforeSending() throws Exception {
        MainActivity activity = AppHost.launch();

        menu(activity, "Feedback");
        type(activity, R.id.userNameEditText, "Kim");
        // "kim" is not a valid address, but the first send is missing the info field, so the
        // required-fields message comes first; the email check is only reached once every required
        // field is filled.
        type(activity, R.id.userEmailEditText, "kim");
        type(activity, R.id.subjectEditText, "Great app");
        tap(activity, "Send feedback");
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());

        // Leaving for Speakers and returning must not clear the unsent text.
        menu(activity, "Speakers");
        menu(activity, "Feedback");
        assertEquals("Great app", text(activity, R.id.subjectEditText));
        type(activity, R.id.infoEditText, "Works well");
        tap(activity, "Send feedback");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof FeedbackFragment);
        // Neither rejected attempt created a feedback record on the server.
        assertEquals(0, AppHost.server.stored("demo-event", "feedback").size());
    }
}
