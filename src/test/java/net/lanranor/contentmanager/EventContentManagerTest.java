/*
 * Checks the five-minute resync rule end to end. The test starts the event server and opens the
 * app, then adds, renames and deletes entries on the server. A quick pause and resume must not
 * fetch them. After the stored userLastSync time is moved back past five minutes, the next resume
 * must do four things: show the new and renamed entries, drop the old title, drop "The agenda is
 * online", and store a newer sync time. The timeline helper reads the titles straight from the
 * list adapter of the open screen.
 */
package net.lanranor.contentmanager;

import android.content.Context;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventContentManagerTest {

    @Test
    public void newChangedAndDeletedContentReachesTheOpenTimelineWhenTheAppResumesAfterFiveMinutes() throws Exception {
        AppHost.startServer();
        ActivityController<MainActivity> app = AppHost.launchController();
        assertTrue(timeline(app.get()).contains("Meet Acme Devices"));

        JsonObject news = new JsonObject();
        news.addProperty("id", 9);
        news.addProperty("active", 1);
        news.addProperty("type", "news");
        news.addProperty("name", "Doors open at nine");
        news.addProperty("info", "The hall opens an hour earlier.");
        // pub_date is in Unix seconds (current milliseconds divided by 1000), here one minute
        // before now.
        news.addProperty("pub_date", System.currentTimeMillis() / 1000 - 60);
        news.addProperty("pin_date", 0);
        AppHost.server.put(SLUG, "entry", news);
        for (JsonObject entry : AppHost.server.stored(SLUG, "entry")) {
            if (entry.get("id").getAsLong() == 2) {
                // The stored entry is copied, renamed, and put back under the same id, so the
                // server holds entry 2 with its new name.
                JsonObject changed = entry.deepCopy();
                changed.addProperty("name", "Meet Acme Devices at stand A1");
                AppHost.server.put(SLUG, "entry", changed);
            }
        }
        AppHost.server.remove(SLUG, "entry", 3);

        // Back within five minutes of the last sync: nothing is fetched.
        app.pause().resume();
        AppHost.settle();
        assertFalse(timeline(app.get()).contains("Doors open at nine"));

        Context context = AppgradeApplication.getContext();
        long lastSync = context.getSharedPreferences(SLUG, Context.MODE_PRIVATE).getLong("userLastSync", 0);
        // 301000 ms is 301 seconds, one second past five minutes, so the next resume treats the
        // last sync as too old and fetches again; lastSync is kept to check at the end that the
        // sync wrote a newer time.
        context.getSharedPreferences(SLUG, Context.MODE_PRIVATE).edit().putLong("userLastSync", lastSync - 301000).commit();
        app.pause().resume();
        AppHost.settle();

        List<String> timeline = timeline(app.get());
        assertTrue(timeline.contains("Doors open at nine"));
        assertTrue(timeline.contains("Meet Acme Devices at stand A1"));
        assertFalse(timeline.contains("Meet Acme Devices"));
        assertFalse(timeline.contains("The agenda is online"));
        assertTrue(context.getSharedPreferences(SLUG, Context.MODE_PRIVATE).getLong("userLastSync", 0) > lastSync);
    }

    /** The entry titles the open timeline lists, top first. */
    private static List<String> timeline(MainActivity activity) {
        // Reads the adapter of the screen's listView and keeps only the items that are Entry
        // objects, in adapter order; any other item is skipped, so only entry titles are compared.
        Adapter adapter = ((ListView) screen(activity).getView().findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Entry) {
                names.add(((Entry) adapter.getItem(i)).getName());
            }
        }
        return names;
    }
}
