/*
 * Covers the in-app mail: writing a new message to picked participants, the inbox read after a
 * fresh session, unread marking, replies within a thread and answers that arrive by sync. Each
 * test starts the test server and registers Ann, whose person id is used in the recipient lists.
 * The activity is driven through the side menu and the drawer's mail tab. Inbox rows are read and
 * tapped through two helpers that look at the shown ListView.
 */
package net.lanranor.appgrade.mail;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.call;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.mailTab;
import static net.lanranor.Steps.mail;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.pickParticipants;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.text;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Ann's person id on the server, set before each test and used in recipient lists and stored
     * mails.
     */
    private long mAnn;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
        // Registration runs before launch so that Ann can log in during every test.
        mAnn = personId(register("ann@example.org", "secret"));
    }

    @Test
    public void newMessageFromTheDrawersMailTabToChosenParticipantsShowsInTheInboxAfterSync() throws Exception {
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "ann@example.org", "secret");
        // The drawer's mail tab starts empty, because Ann has no mail on the server yet.
        View drawer = mailTab(activity);
        assertNotNull(find(drawer, "No messages yet"));

        tap(drawer, "New message");
        // The two picked participants appear in the header list joined by a comma.
        pickParticipants(activity, "Pat Participant", "Sam Participant");
        assertTrue(screen(activity) instanceof NewMessageFragment);
        assertEquals("Pat Participant, Sam Participant", text(activity, R.id.mail_header_person_list));

        // Sending with an empty subject and message only shows a toast; nothing may reach the
        // server.
        tap(view(activity, R.id.message_send_button));
        assertEquals("Please write a subject and a message.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.stored(SLUG, "mail").isEmpty());

        type(activity, R.id.message_subject_edit_text, "Hello");
        type(activity, R.id.message_content_edit_text, "Nice to meet you");
        tap(view(activity, R.id.message_send_button));
        assertTrue(ShadowToast.showedToast("Your message was sent."));
        JsonObject sent = AppHost.server.stored(SLUG, "mail").get(0);
        assertEquals("message", sent.get("type").getAsString());
        // The stored recipients are the two picked participants (301 and 302) followed by the
        // sender, Ann.
        assertEquals("[301,302," + mAnn + "]", sent.get("person").toString());

        // a new session fetches the mails from the server: the inbox of the side menu lists it
        User.logout();
        // Login is still the side menu's selected entry, which the menu does not open again
        menu(activity, "Timeline");
        // Logging in again starts a new session, which fetches the mails from the server instead
        // of using the local copy.
        logInFromMenu(activity, "ann@example.org", "secret");
        menu(activity, "Messages");
        // A thread with several recipients shows the first name followed by "+1" for each further
        // one.
        assertNotNull(find(screen(activity).getView(), "Pat Participant +1"));
        // Ann's own sent message is not shown as unread.
        assertFalse(unread(activity, 0));
        openInboxRow(activity, 0);
        assertTrue(screen(activity) instanceof MailThreadFragment);
        assertNotNull(find(screen(activity).getView(), "Nice to meet you"));
    }

    @Test
    public void aThreadIsUnreadUntilOpenedAndTheReplyKeepsItsSubject() throws Exception {
        JsonObject bob = register("bob@example.org", "secret");
        // Bob's message to Ann is stored on the server before launch, so the first sync after
        // login brings it as unread; put returns the stored mail's id.
        long lunch = AppHost.server.put(SLUG, "mail", mail("message", "Lunch?", personId(bob), mAnn, 0, 0, 0));
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "ann@example.org", "secret");
        menu(activity, "Messages");
        assertTrue(unread(activity, 0));

        openInboxRow(activity, 0);
        // The thread's header shows the subject, "Lunch?".
        assertEquals("Lunch?", text(activity, R.id.mail_header_person_list_label));
        tap(view(activity, R.id.mail_thread_new_message_card));
        assertTrue(screen(activity) instanceof NewMessageFragment);
        // A reply takes the thread's subject and may not change it or add recipients, so the
        // subject field is disabled and the add-person button hidden.
        EditText subject = (EditText) view(activity, R.id.message_subject_edit_text);
        assertEquals("Lunch?", subject.getText().toString());
        assertFalse(subject.isEnabled());
        assertEquals(View.GONE, view(activity, R.id.mail_header_add_person).getVisibility());
        type(activity, R.id.message_content_edit_text, "Yes, at noon");
        tap(view(activity, R.id.message_send_button));
        assertTrue(screen(activity) instanceof MailThreadFragment);
        assertNotNull(find(screen(activity).getView(), "Yes, at noon"));
        List<JsonObject> mails = AppHost.server.stored(SLUG, "mail");
        // The reply is stored with the thread's first mail as its parent.
        assertEquals(lunch, mails.get(mails.size() - 1).get("parent").getAsLong());

        // read, also after the sync brings the thread back with the time of the own reply
        activity.onBackPressed();
        // The sync brings the thread back stamped with the time of Ann's own reply, which must not
        // make it unread.
        User.syncData();
        AppHost.settle();
        assertFalse(unread(activity, 0));

        // Bob answers later: unread again until Ann opens the thread once more
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // Bob's answer is posted through his user's message endpoint as another mail in the same
        // thread (parent lunch), addressed to Ann and Bob.
        call("POST", "/user/" + bob.get("id").getAsString() + "/message", "[{\"type\":\"message\",\"name\":\"Lunch?\","
                + "\"info\":\"See you\",\"from_person\":" + personId(bob) + ",\"parent\":" + lunch + ",\"status\":0,"
                + "\"start_time\":0,\"end_time\":0,\"person\":[" + mAnn + "," + personId(bob) + "]}]");
        User.syncData();
        AppHost.settle();
        // A newer answer from someone else marks the thread unread again.
        assertTrue(unread(activity, 0));
        openInboxRow(activity, 0);
        assertNotNull(find(screen(activity).getView(), "See you"));
        back(activity);
        // Opening the thread and going back leaves it read.
        assertFalse(unread(activity, 0));
    }

    /** Taps the row of the shown inbox at the given position. */
    private static void openInboxRow(MainActivity activity, int position) {
        // Rows are clicked through the list itself, so the inbox's item click handling runs as it
        // would on a tap.
        ListView list = (ListView) view(activity, R.id.listView);
        list.performItemClick(list.getChildAt(position), position, 0);
        settle();
    }

    /** Whether the inbox row shows as unread (bold). */
    private static boolean unread(MainActivity activity, int position) {
        ListView list = (ListView) view(activity, R.id.listView);
        // Unread rows show the name in bold; the comparison is by identity with DEFAULT_BOLD.
        return ((TextView) list.getChildAt(position).findViewById(R.id.mail_name)).getTypeface() == Typeface.DEFAULT_BOLD;
    }
}
