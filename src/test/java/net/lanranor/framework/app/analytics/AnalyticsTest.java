/*
 * Checks that a screen view and a click event are recorded by the Google Analytics tracker. With
 * the network switched off, hits stay in the tracker's SQLite store. The test reads that store
 * directly and matches the hits against measurement-protocol fields.
 */
package net.lanranor.framework.app.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screensAndEventsReachTheTracker() throws Exception {
        AppHost.startServer();
        MainActivity activity = AppHost.launch();
        // Offline, the tracker keeps its hits in its local store until it can send them.
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        menu(activity, "About this app");
        String screen = hit("t=screenview");
        // cd is the URL-encoded screen name, tid the tracking id, and cd1 the first custom
        // dimension, which here carries demo-event.
        assertTrue(screen, screen.contains("cd=Info%20About%20lanraNor&"));
        assertTrue(screen, screen.contains("&tid=UA-00000000-1&"));
        assertTrue(screen, screen.contains("&cd1=demo-event&"));

        menu(activity, "Leads");
        tap(view(activity, R.id.buyFeatureButton));
        String event = hit("t=event");
        // ec, ea and el are the event's category, action and label.
        assertTrue(event, event.contains("&ec=lead&") && event.contains("&ea=Click&") && event.contains("el=collectInterestClick&"));
    }

    /** The last hit of this type in the tracker's store, once it has been written there. */
    private static String hit(String type) throws InterruptedException {
        // Retries up to 50 times, 100 ms apart, reopening the database read-only each time and
        // taking the newest matching row by hit_id. Returns an empty string if no hit ever
        // matched, which makes the callers' contains checks fail with an empty message.
        File store = RuntimeEnvironment.getApplication().getDatabasePath("google_analytics_v4.db");
        String last = "";
        for (int tries = 0; tries < 50 && !last.contains(type); tries++) {
            Thread.sleep(100);
            SQLiteDatabase database = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor hits = database.rawQuery("SELECT hit_string FROM hits2 WHERE hit_string LIKE ? ORDER BY hit_id DESC",
                    new String[]{"%" + type + "%"});
            last = hits.moveToFirst() ? hits.getString(0) : "";
            hits.close();
            database.close();
        }
        return last;
    }
}
