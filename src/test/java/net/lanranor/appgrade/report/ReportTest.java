package net.lanranor.appgrade.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PeopleHost;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.lanranor.appgrade.person.PeopleHost.click;
import static net.lanranor.appgrade.person.PeopleHost.content;
import static net.lanranor.appgrade.person.PeopleHost.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void reportsAnEntryThroughTheReportForm() throws Exception {
        MainActivity activity = AppHost.launch();
        openMenu(activity, "Timeline");
        click(activity, "Welcome to Demo Event");

        View sheet = openReportDialog(activity, R.id.menu_news_report);
        // blocking needs a login and an owner
        assertNull(PeopleHost.find(sheet, "Block user"));
        PeopleHost.clickIn(sheet, "Report");
        assertTrue(content(activity) instanceof ReportFragment);
        click(activity, "Send report");
        assertEquals("Please describe the problem before sending.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.infoEditText)).setText("Spam");
        click(activity, "Send report");

        assertEquals("Thank you. Your report was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof EntryDetailFragment);
        List<JsonObject> reports = AppHost.server.stored("demo-event", "report");
        assertEquals(1, reports.size());
        assertEquals("entry", reports.get(0).get("mode").getAsString());
        assertEquals(1, reports.get(0).get("link").getAsLong());
        assertEquals("Spam", reports.get(0).get("info").getAsString());
    }

    @Test
    public void blockingTheAuthorOfAQuestionHidesTheirContentAndSyncs() throws Exception {
        MainActivity activity = AppHost.launch();
        PeopleHost.login(activity, "me@example.org");
        openMenu(activity, "Q&A");
        click(activity, "Ask the organisers");
        click(activity, "Is there a cloakroom at the venue?");

        PeopleHost.clickIn(openReportDialog(activity, R.id.menu_news_report), "Block user");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleHost.settle();

        List<JsonObject> blocked = AppHost.server.stored("demo-event", "blacklist");
        assertEquals(1, blocked.size());
        assertEquals("302", blocked.get(0).get("link").getAsString());
        // the block's server id lands on no bookmark
        assertEquals(0, count("SELECT COUNT(*) FROM bookmark WHERE ralf_id = " + blocked.get(0).get("id").getAsLong()));
        activity.onBackPressed();
        PeopleHost.settle();
        assertFalse(AppHost.screenText(activity).contains("Sam Participant"));
        assertTrue(AppHost.screenText(activity).contains("Pat Participant"));

        // a new device learns the block with the sync
        AppgradeDatabase.mSqliteDatabase.delete("blacklist", null, null);
        User.syncData();
        PeopleHost.settle();
        openMenu(activity, "Participants");
        assertFalse(AppHost.screenText(activity).contains("Sam Participant"));
        assertTrue(AppHost.screenText(activity).contains("Pat Participant"));
    }

    private static View openReportDialog(MainActivity activity, int action) {
        PeopleHost.tapAction(activity, action);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.getWindow().getDecorView();
    }

    private static int count(String sql) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
