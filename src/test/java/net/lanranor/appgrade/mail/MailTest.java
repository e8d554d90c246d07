package net.lanranor.appgrade.mail;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.lanranor.appgrade.mail.MailSteps.SLUG;
import static net.lanranor.appgrade.mail.MailSteps.click;
import static net.lanranor.appgrade.mail.MailSteps.content;
import static net.lanranor.appgrade.mail.MailSteps.findText;
import static net.lanranor.appgrade.mail.MailSteps.inContent;
import static net.lanranor.appgrade.mail.MailSteps.login;
import static net.lanranor.appgrade.mail.MailSteps.mail;
import static net.lanranor.appgrade.mail.MailSteps.open;
import static net.lanranor.appgrade.mail.MailSteps.openInboxRow;
import static net.lanranor.appgrade.mail.MailSteps.personId;
import static net.lanranor.appgrade.mail.MailSteps.pickParticipants;
import static net.lanranor.appgrade.mail.MailSteps.post;
import static net.lanranor.appgrade.mail.MailSteps.register;
import static net.lanranor.appgrade.mail.MailSteps.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private long mAnn;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
        mAnn = personId(register("ann@example.org"));
    }

    @Test
    public void newMessageFromTheDrawersMailTabToChosenParticipantsShowsInTheInboxAfterSync() throws Exception {
        MainActivity activity = AppHost.launch();
        login(activity, "ann@example.org");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        View drawer = activity.findViewById(R.id.right_drawer_container);
        ((TabLayout) drawer.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        assertNotNull(findText(drawer, "No messages yet"));

        click(findText(drawer, "New message"));
        pickParticipants(activity, "Pat Participant", "Sam Participant");
        assertTrue(content(activity) instanceof NewMessageFragment);
        assertEquals("Pat Participant, Sam Participant", text(activity, R.id.mail_header_person_list));

        click(inContent(activity, R.id.message_send_button));
        assertEquals("Please write a subject and a message.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.stored(SLUG, "mail").isEmpty());

        ((EditText) inContent(activity, R.id.message_subject_edit_text)).setText("Hello");
        ((EditText) inContent(activity, R.id.message_content_edit_text)).setText("Nice to meet you");
        click(inContent(activity, R.id.message_send_button));
        assertTrue(ShadowToast.showedToast("Your message was sent."));
        JsonObject sent = AppHost.server.stored(SLUG, "mail").get(0);
        assertEquals("message", sent.get("type").getAsString());
        assertEquals("[301,302," + mAnn + "]", sent.get("person").toString());

        // a new session fetches the mails from the server: the inbox of the side menu lists it
        User.logout();
        login(activity, "ann@example.org");
        open(activity, "mail", "mail");
        assertNotNull(findText(inContent(activity, R.id.content_frame), "Pat Participant +1"));
        assertFalse(unread(activity, 0));
        openInboxRow(activity, 0);
        assertTrue(content(activity) instanceof MailThreadFragment);
        assertNotNull(findText(inContent(activity, R.id.content_frame), "Nice to meet you"));
    }

    @Test
    public void aThreadIsUnreadUntilOpenedAndTheReplyKeepsItsSubject() throws Exception {
        JsonObject bob = register("bob@example.org");
        long lunch = AppHost.server.put(SLUG, "mail", mail("message", "Lunch?", personId(bob), mAnn, 0, 0, 0));
        MainActivity activity = AppHost.launch();
        login(activity, "ann@example.org");
        open(activity, "mail", "mail");
        assertTrue(unread(activity, 0));

        openInboxRow(activity, 0);
        assertEquals("Lunch?", text(activity, R.id.mail_header_person_list_label));
        click(inContent(activity, R.id.mail_thread_new_message_card));
        assertTrue(content(activity) instanceof NewMessageFragment);
        EditText subject = (EditText) inContent(activity, R.id.message_subject_edit_text);
        assertEquals("Lunch?", subject.getText().toString());
        assertFalse(subject.isEnabled());
        assertEquals(View.GONE, inContent(activity, R.id.mail_header_add_person).getVisibility());
        ((EditText) inContent(activity, R.id.message_content_edit_text)).setText("Yes, at noon");
        click(inContent(activity, R.id.message_send_button));
        assertTrue(content(activity) instanceof MailThreadFragment);
        assertNotNull(findText(inContent(activity, R.id.content_frame), "Yes, at noon"));
        List<JsonObject> mails = AppHost.server.stored(SLUG, "mail");
        assertEquals(lunch, mails.get(mails.size() - 1).get("parent").getAsLong());

        // read, also after the sync brings the thread back with the time of the own reply
        activity.onBackPressed();
        User.syncData();
        AppHost.settle();
        assertFalse(unread(activity, 0));

        // Bob answers later: unread again until Ann opens the thread once more
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        post("/user/" + bob.get("id").getAsString() + "/message", "[{\"type\":\"message\",\"name\":\"Lunch?\","
                + "\"info\":\"See you\",\"from_person\":" + personId(bob) + ",\"parent\":" + lunch + ",\"status\":0,"
                + "\"start_time\":0,\"end_time\":0,\"person\":[" + mAnn + "," + personId(bob) + "]}]");
        User.syncData();
        AppHost.settle();
        assertTrue(unread(activity, 0));
        openInboxRow(activity, 0);
        assertNotNull(findText(inContent(activity, R.id.content_frame), "See you"));
        activity.onBackPressed();
        AppHost.settle();
        assertFalse(unread(activity, 0));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) inContent(activity, id)).getText().toString();
    }
}
