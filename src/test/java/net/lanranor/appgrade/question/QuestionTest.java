package net.lanranor.appgrade.question;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.ongoing.UserSteps;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void askAQuestionThenDeleteItAndReportAnother() throws Exception {
        MainActivity activity = UserSteps.launch();
        UserSteps.register("ann@example.org");
        UserSteps.login(activity, "ann@example.org");
        UserSteps.openMenu(activity, "Q&A");
        assertTrue(UserSteps.screen(activity) instanceof SessionListFragment);
        assertTrue(AppHost.screenText(activity).contains("Happening now\nAsk the organisers\n00:00 to 23:59\n2 questions"));

        UserSteps.tap(activity, "Ask the organisers");
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Most popular") && screen.contains("cloakroom") && screen.contains("Answered"));
        assertFalse(screen.contains("vegetarian"));

        UserSteps.tap(activity, "Ask your question");
        View send = activity.findViewById(R.id.question_post_button);
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.question_post)).setText("Is there wifi?");
        assertTrue(send.isEnabled());
        send.performClick();
        AppHost.settle();
        assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSteps.screen(activity) instanceof QuestionOnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Is there wifi?"));
        JsonObject sent = AppHost.server.stored("demo-event", "question").get(4);
        assertEquals("Is there wifi?", sent.get("info").getAsString());
        assertEquals("question", sent.get("type").getAsString());
        assertEquals("7", sent.get("link").getAsString());

        UserSteps.tap(activity, "Is there wifi?");
        assertTrue(UserSteps.screen(activity) instanceof QuestionDetailFragment);
        assertEquals("Question", activity.getSupportActionBar().getTitle().toString());
        Menu bar = UserSteps.actionBar(activity);
        assertFalse(bar.findItem(R.id.menu_news_report).isVisible());
        bar.performIdentifierAction(R.id.menu_news_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(UserSteps.screen(activity) instanceof QuestionOnGoingFragment);
        assertFalse(AppHost.screenText(activity).contains("Is there wifi?"));
        assertEquals(0, AppHost.server.stored("demo-event", "question").get(4).get("active").getAsInt());

        UserSteps.tap(activity, "cloakroom");
        bar = UserSteps.actionBar(activity);
        assertFalse(bar.findItem(R.id.menu_news_delete).isVisible());
        bar.performIdentifierAction(R.id.menu_news_report, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        AppHost.settle();
        assertTrue(UserSteps.screen(activity) instanceof ReportFragment);
        ((EditText) activity.findViewById(R.id.infoEditText)).setText("Off topic");
        activity.findViewById(R.id.button).performClick();
        AppHost.settle();
        JsonObject report = AppHost.server.stored("demo-event", "report").get(0);
        assertEquals("question", report.get("mode").getAsString());
        assertEquals(2, report.get("link").getAsLong());
    }

    @Test
    public void sessionsShowUnderOpenAndRecentHeadersAndQuestionsUnderTheirStatus() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        AppHost.server.put("demo-event", "ongoing", session(8, "Closing remarks", now - 4200, now - 600, "1"));
        AppHost.server.put("demo-event", "ongoing", session(9, "Morning talk", now - 6000, now - 2400, "1"));
        AppHost.server.put("demo-event", "ongoing", session(10, "Lunch break", now - 600, now + 600, "0"));
        // a moderator (premium 512) also sees the questions waiting for approval
        UserSteps.register("mod@example.org");
        for (JsonObject person : AppHost.server.stored("demo-event", "person")) {
            if ("mod@example.org".equals(person.get("name").getAsString())) {
                person.addProperty("premium", 512);
                AppHost.server.put("demo-event", "person", person.deepCopy());
            }
        }
        MainActivity activity = UserSteps.launch();
        UserSteps.login(activity, "mod@example.org");
        UserSteps.openMenu(activity, "Q&A");

        String screen = AppHost.screenText(activity);
        assertTrue(screen, screen.matches("(?s).*Happening now\nAsk the organisers\n.*1 pending\nRecent sessions\n"
                + "Closing remarks\n.*"));
        assertFalse(screen.contains("Morning talk") || screen.contains("Lunch break"));

        UserSteps.tap(activity, "Ask the organisers");
        // rows: the ask card, then each status's header and questions: pending 4, popular 2, answered 1
        RecyclerView.Adapter rows = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            ids.add(rows.getItemId(i));
        }
        assertEquals(Arrays.asList(0L, -1L, 4L, -1L, 2L, -1L, 1L), ids);
    }

    @Test
    public void withNoOpenSessionTheEmptyScreenLeadsToTheAgenda() throws Exception {
        AppHost.server.remove("demo-event", "ongoing", 7);
        MainActivity activity = UserSteps.launch();
        UserSteps.openMenu(activity, "Q&A");

        assertTrue(AppHost.screenText(activity).contains("No sessions open for questions"));
        UserSteps.tap(activity, "See the agenda");
        assertTrue(UserSteps.screen(activity) instanceof OnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Opening keynote"));
    }

    private static JsonObject session(long id, String name, long start, long end, String questions) {
        return new JsonParser().parse("{id:" + id + ", active:1, type:'conference', name:'" + name + "', info:'',"
                + " start_time:" + start + ", end_time:" + end + ", company:0, place:2, person:[], category:[],"
                + " meta:{place_name:'Room 1', question_enable:'" + questions + "'}}").getAsJsonObject();
    }
}
