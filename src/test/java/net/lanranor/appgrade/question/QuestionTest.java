/*
 * Tests the Q&A flow under Robolectric against the event server, which is started before each
 * test. The first test registers and logs in a user and posts a question to the open session,
 * checking the stored record. It then deletes that question, which leaves the record in place with
 * active 0, and reports another question through the report form. The second test adds sessions
 * around the current time and raises the user to moderator, then checks the session list headers
 * and the order of question rows by status. The third removes the open session and follows the
 * empty screen to the agenda. session builds a session record from lenient JSON.
 */
package net.lanranor.appgrade.question;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.report.ReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.actionBar;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so every test stores data and launches the app against a started
        // server.
        AppHost.startServer();
    }

    @Test
    public void askAQuestionThenDeleteItAndReportAnother() throws Exception {
        MainActivity activity = AppHost.launch();
        register("ann@example.org", "secret");
        logInFromMenu(activity, "ann@example.org", "secret");
        assertTrue(menu(activity, "Q&A") instanceof SessionListFragment);
        // The open session shows under its header with its time range and its question count.
        assertTrue(AppHost.screenText(activity).contains("Happening now\nAsk the organisers\n00:00 to 23:59\n2 questions"));

        tap(activity, "Ask the organisers");
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Most popular") && screen.contains("cloakroom") && screen.contains("Answered"));
        // A plain user does not see every stored question: this one is absent, while the moderator
        // test lists an extra pending row.
        assertFalse(screen.contains("vegetarian"));

        tap(activity, "Ask your question…");
        View send = view(activity, R.id.question_post_button);
        // The send button stays disabled until the question field has text.
        assertFalse(send.isEnabled());
        type(activity, R.id.question_post, "Is there wifi?");
        assertTrue(send.isEnabled());
        tap(send);
        assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof QuestionOnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Is there wifi?"));
        // The new question is the fifth stored record (index 4), after the four already on the
        // server.
        JsonObject sent = AppHost.server.stored(SLUG, "question").get(4);
        assertEquals("Is there wifi?", sent.get("info").getAsString());
        assertEquals("question", sent.get("type").getAsString());
        // The link holds the session's id as a string: 7, the same session the third test removes.
        assertEquals("7", sent.get("link").getAsString());

        tap(activity, "Is there wifi?");
        assertTrue(screen(activity) instanceof QuestionDetailFragment);
        assertEquals("Question", activity.getSupportActionBar().getTitle().toString());
        Menu bar = actionBar(activity);
        // On the user's own question, report is hidden and delete is offered; on another's
        // question, delete is hidden instead.
        assertFalse(bar.findItem(R.id.menu_news_report).isVisible());
        tapAction(activity, R.id.menu_news_delete);
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(activity) instanceof QuestionOnGoingFragment);
        assertFalse(AppHost.screenText(activity).contains("Is there wifi?"));
        // Deletion is soft: the record stays at index 4 with active 0, and the list drops it.
        assertEquals(0, AppHost.server.stored(SLUG, "question").get(4).get("active").getAsInt());

        tap(activity, "Is there a cloakroom at the venue?");
        assertFalse(actionBar(activity).findItem(R.id.menu_news_delete).isVisible());
        tapAction(activity, R.id.menu_news_report);
        // The report dialog offers several choices; its report row opens the report form.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.report));
        assertTrue(screen(activity) instanceof ReportFragment);
        type(activity, R.id.infoEditText, "Off topic");
        tap(view(activity, R.id.button));
        JsonObject report = AppHost.server.stored(SLUG, "report").get(0);
        assertEquals("question", report.get("mode").getAsString());
        // The report links to the cloakroom question by its id, 2.
        assertEquals(2, report.get("link").getAsLong());
    }

    @Test
    public void sessionsShowUnderOpenAndRecentHeadersAndQuestionsUnderTheirStatus() throws Exception {
        // Seconds since the epoch, the unit of start_time and end_time in the session records.
        long now = System.currentTimeMillis() / 1000;
        // Session 8 ended 600 s ago with questions on and must show under Recent sessions; session
        // 9 ended 2400 s ago and session 10 is running with questions off, and neither is shown.
        AppHost.server.put(SLUG, "ongoing", session(8, "Closing remarks", now - 4200, now - 600, "1"));
        AppHost.server.put(SLUG, "ongoing", session(9, "Morning talk", now - 6000, now - 2400, "1"));
        AppHost.server.put(SLUG, "ongoing", session(10, "Lunch break", now - 600, now + 600, "0"));
        // a moderator (premium 512) also sees the questions waiting for approval
        register("mod@example.org", "secret");
        // deepCopy gives an editable copy, which put then stores back as the updated person.
        JsonObject moderator = stored(SLUG, "person", "name", "mod@example.org").deepCopy();
        moderator.addProperty("premium", 512);
        AppHost.server.put(SLUG, "person", moderator);
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "mod@example.org", "secret");
        menu(activity, "Q&A");

        String screen = AppHost.screenText(activity);
        // (?s) lets .* cross newlines; "1 pending" shows because the user is a moderator.
        assertTrue(screen, screen.matches("(?s).*Happening now\nAsk the organisers\n.*1 pending\nRecent sessions\n"
                + "Closing remarks\n.*"));
        assertFalse(screen.contains("Morning talk") || screen.contains("Lunch break"));

        tap(activity, "Ask the organisers");
        // rows: the ask card, then each status's header and questions: pending 4, popular 2, answered 1
        RecyclerView.Adapter rows = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            ids.add(rows.getItemId(i));
        }
        // Item ids show order and grouping at once: 0 for the ask card, -1 for every header, and
        // question ids for the rest.
        assertEquals(Arrays.asList(0L, -1L, 4L, -1L, 2L, -1L, 1L), ids);
    }

    @Test
    public void withNoOpenSessionTheEmptyScreenLeadsToTheAgenda() throws Exception {
        // Session 7 is the one open for questions (the first test's questions link to it), so
        // removing it leaves none open.
        AppHost.server.remove(SLUG, "ongoing", 7);
        MainActivity activity = AppHost.launch();
        menu(activity, "Q&A");

        assertTrue(AppHost.screenText(activity).contains("No sessions open for questions"));
        tap(activity, "See the agenda");
        assertTrue(screen(activity) instanceof OnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Opening keynote"));
    }

    /**
     * Gson's lenient parser accepts unquoted keys and single quotes. The name must not contain a
     * single quote, since it is placed between quotes as is. question_enable is a string, "1" or
     * "0".
     */
    private static JsonObject session(long id, String name, long start, long end, String questions) {
        return new JsonParser().parse("{id:" + id + ", active:1, type:'conference', name:'" + name + "', info:'',"
                + " start_time:" + start + ", end_time:" + end + ", company:0, place:2, person:[], category:[],"
                + " meta:{place_name:'Room 1', question_enable:'" + questions + "'}}").getAsJsonObject();
    }
}
