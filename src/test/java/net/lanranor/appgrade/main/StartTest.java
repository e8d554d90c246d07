/*
 * Checks the first start of the app on the event that ships with it: the side menu, home screen,
 * tabs, drawer header and banner. It also checks that the bundled data is stored and then
 * completed by the first sync with the test server. Tables are counted with raw SQL on the app's
 * database.
 */
package net.lanranor.appgrade.main;

import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.database.AppgradeDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The server must run before launch, because launching syncs the bundled event with it.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void startsOnTheBundledEventWithItsMenuHomeAndDrawers() throws Exception {
        MainActivity activity = AppHost.launch();

        // The left drawer's menu starts with Timeline and holds more than ten entries.
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        assertEquals("Timeline", menu.getItem(0).getTitle().toString());
        assertTrue(menu.size() > 10);
        // The home screen in the content frame is the entry screen with the event's welcome text.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof EntryFragment);
        assertTrue(AppHost.screenText(activity).contains("Welcome to Demo Event"));

        // Two tabs, a drawer header and a banner fragment are expected on the main screen.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(activity.findViewById(R.id.drawer_header_layout));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.banner_frame));
    }

    @Test
    public void firstRunStoresTheBundledEventThenSyncsItWithTheServer() throws Exception {
        AppHost.launch();

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // Three companies and seven sessions are the bundled and synced counts; persons are
        // expected to come from the server.
        assertEquals(3, count("company"));
        assertEquals(7, count("ongoing"));
        // persons are not bundled: they arrive with the first sync from the server
        assertEquals(5, count("person"));
        // The menu's last update time must be recorded in Unix seconds; a time never set (zero)
        // fails this check.
        assertTrue(database.retrieveLastUpdateForType("menu") > 1500000000L);
    }

    private static int count(String table) {
        // The table name is joined into the SQL, so only fixed table names from these tests may be
        // passed.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
