/*
 * Tests reporting and blocking under Robolectric against the event server. As a guest, the first
 * test opens a timeline entry and finds no block option on the report sheet. It then sends the
 * report form empty and then filled, and checks the single stored report. Logged in, the second
 * test blocks a question's author, then checks the blacklist record, the local bookmark table and
 * that the author's content is hidden. It then clears the local blacklist and syncs, showing that
 * the block is restored from the server. openReportDialog taps an action bar item and returns the
 * newest dialog's root view, and count reads one integer from a SQL count.
 */
package net.lanranor.appgrade.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.lanranor.Steps.back;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static net.lanranor.Steps.type;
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
        menu(activity, "Timeline");
        tap(activity, "Welcome to Demo Event");

        View sheet = openReportDialog(activity, R.id.menu_news_report);
        // blocking needs a login and an owner
        assertNull(find(sheet, "Block user"));
        tap(sheet, "Report");
        assertTrue(screen(activity) instanceof ReportFragment);
        tap(activity, "Send report");
        // An empty description is refused with a toast, and nothing is stored: the single report
        // found later proves it.
        assertEquals("Please describe the problem before sending.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.infoEditText, "Spam");
        tap(activity, "Send report");

        assertEquals("Thank you. Your report was sent.", ShadowToast.getTextOfLatestToast());
        // After a successful send the form closes back to the entry it was opened from.
        assertTrue(screen(activity) instanceof EntryDetailFragment);
        List<JsonObject> reports = AppHost.server.stored("demo-event", "report");
        assertEquals(1, reports.size());
        assertEquals("entry", reports.get(0).get("mode").getAsString());
        // Mode "entry" and link 1 point at the welcome entry that was reported.
        assertEquals(1, reports.get(0).get("link").getAsLong());
        assertEquals("Spam", reports.get(0).get("info").getAsString());
    }

    @Test
    public void blockingTheAuthorOfAQuestionHidesTheirContentAndSyncs() throws Exception {
        MainActivity activity = AppHost.launch();
        register("me@example.org", "secret");
        logInFromMenu(activity, "me@example.org", "secret");
        menu(activity, "Q&A");
        tap(activity, "Ask the organisers");
        tap(activity, "Is there a cloakroom at the venue?");

        tap(openReportDialog(activity, R.id.menu_news_report), "Block user");
        // Confirms the block in the dialog that follows the choice.
        dialog(DialogInterface.BUTTON_POSITIVE);

        List<JsonObject> blocked = AppHost.server.stored("demo-event", "blacklist");
        assertEquals(1, blocked.size());
        // The link is the blocked author's person id, 302, stored as a string.
        assertEquals("302", blocked.get(0).get("link").getAsString());
        // the block's server id lands on no bookmark
        assertEquals(0, count("SELECT COUNT(*) FROM bookmark WHERE ralf_id = " + blocked.get(0).get("id").getAsLong()));
        back(activity);
        assertFalse(AppHost.screenText(activity).contains("Sam Participant"));
        assertTrue(AppHost.screenText(activity).contains("Pat Participant"));

        // a new device learns the block with the sync
        AppgradeDatabase.mSqliteDatabase.delete("blacklist", null, null);
        // Syncing pulls the block back from the server, and settling runs the pending work before
        // the list is read.
        User.syncData();
        settle();
        menu(activity, "Participants");
        assertFalse(AppHost.screenText(activity).contains("Sam Participant"));
        assertTrue(AppHost.screenText(activity).contains("Pat Participant"));
    }

    private static View openReportDialog(MainActivity activity, int action) {
        tapAction(activity, action);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must be showing; its decor view is the root that find and tap search within.
        assertTrue(sheet.isShowing());
        return sheet.getWindow().getDecorView();
    }

    private static int count(String sql) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        // COUNT(*) always returns exactly one row, so column 0 of the first row holds the result;
        // closing releases the cursor.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
