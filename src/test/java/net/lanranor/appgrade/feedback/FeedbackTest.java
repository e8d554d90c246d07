package net.lanranor.appgrade.feedback;

import android.widget.EditText;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.lanranor.appgrade.person.PeopleHost.click;
import static net.lanranor.appgrade.person.PeopleHost.content;
import static net.lanranor.appgrade.person.PeopleHost.openMenu;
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
        MainActivity activity = AppHost.launch();

        assertTrue(openMenu(activity, "Feedback") instanceof FeedbackFragment);
        fill(activity, R.id.userNameEditText, "Kim");
        fill(activity, R.id.userEmailEditText, "kim@example.org");
        fill(activity, R.id.subjectEditText, "Great app");
        fill(activity, R.id.infoEditText, "Works well");
        click(activity, "Send feedback");

        assertTrue(content(activity) instanceof FeedbackSentFragment);
        List<JsonObject> sent = AppHost.server.stored("demo-event", "feedback");
        assertEquals(1, sent.size());
        assertEquals("kim@example.org", sent.get(0).get("user_email").getAsString());
        assertEquals("Great app", sent.get(0).get("name").getAsString());
        assertTrue(sent.get(0).get("info").getAsString().startsWith("Works well"));

        click(activity, "Back");
        assertTrue(content(activity) instanceof FeedbackFragment);
        assertEquals("Kim", text(activity, R.id.userNameEditText));
        assertEquals("", text(activity, R.id.subjectEditText));
    }

    @Test
    public void keepsUnsentTextAndChecksTheFieldsBeforeSending() throws Exception {
        MainActivity activity = AppHost.launch();

        openMenu(activity, "Feedback");
        fill(activity, R.id.userNameEditText, "Kim");
        fill(activity, R.id.userEmailEditText, "kim");
        fill(activity, R.id.subjectEditText, "Great app");
        click(activity, "Send feedback");
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());

        openMenu(activity, "Speakers");
        openMenu(activity, "Feedback");
        assertEquals("Great app", text(activity, R.id.subjectEditText));
        fill(activity, R.id.infoEditText, "Works well");
        click(activity, "Send feedback");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof FeedbackFragment);
        assertEquals(0, AppHost.server.stored("demo-event", "feedback").size());
    }

    private static void fill(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(MainActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }
}
