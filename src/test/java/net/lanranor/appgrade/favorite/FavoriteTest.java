/*
 * Drives the main activity in Robolectric against the local server that AppHost starts before each
 * test, and checks that starring items from their detail screens stores favourite bookmarks on
 * that server. It also checks that the favourites screen lists the items tab by tab and drops the
 * ones that are unstarred later. The star helper opens a menu entry, taps an item and toggles the
 * favourite action. favorites() reads the server's stored bookmarks back as "mode link" strings,
 * so each assertion compares a plain list's toString. The sync test also writes to the server with
 * call(), as another device would, and then calls User.syncData() to pull the change.
 */
package net.lanranor.appgrade.favorite;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static net.lanranor.Steps.actionBar;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.call;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tabs;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Runs before every test method, so register, login and the stored bookmarks that each test
     * reads all go to a started server.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void bookmarksFromTheirScreensShowOneTabPerMenuEntryAndCanBeRemoved() throws Exception {
        MainActivity activity = AppHost.launch();
        register("me@example.org", "secret");
        logInFromMenu(activity, "me@example.org", "secret");
        star(activity, "Agenda", "Opening keynote: the road ahead");
        star(activity, "Speakers", "Ada Example");
        star(activity, "Exhibitors", "ACME DEVICES");
        star(activity, "Products", "Acme Phone X");
        // Each star adds one favourite bookmark, and the expected list follows the order of the
        // stars above: the agenda session is mode ongoing with link 1, the speaker is person 201,
        // the exhibitor is company 1 and the product is product 1.
        assertEquals("[ongoing 1, person 201, company 1, product 1]", favorites().toString());

        assertTrue(menu(activity, "My favourites") instanceof FavoriteFragment);
        // Six tabs are listed although only four kinds were starred, so the tabs follow the menu
        // entries and not what is stored.
        assertEquals("[Agenda, Workshops, Speakers, Participants, Exhibitors, Products]", tabs(activity).toString());
        assertTrue(AppHost.screenText(activity).contains("Opening keynote: the road ahead"));
        TabLayout tabs = (TabLayout) view(activity, R.id.tabs);
        // Index 5 is Products in the tab list asserted above; settle() lets the tab switch finish
        // before the screen text is read.
        tabs.getTabAt(5).select();
        settle();
        assertTrue(AppHost.screenText(activity).contains("ACME DEVICES"));
        assertTrue(AppHost.screenText(activity).contains("Acme Phone X"));
        // the Products tab, shown again after Back, drops the product unstarred on its screen
        tap(activity, "Acme Phone X");
        tapAction(activity, R.id.menu_favorite);
        back(activity);
        assertFalse(AppHost.screenText(activity).contains("Acme Phone X"));

        // Going to Timeline and back to My favourites reopens the screen, so the TabLayout is
        // looked up again instead of reusing the old reference.
        menu(activity, "Timeline");
        menu(activity, "My favourites");
        tabs = (TabLayout) view(activity, R.id.tabs);
        // Index 2 is Speakers, where the starred speaker is listed.
        tabs.getTabAt(2).select();
        settle();
        tap(activity, "Ada Example");
        tapAction(activity, R.id.menu_favorite);
        back(activity);
        assertFalse(AppHost.screenText(activity).contains("Ada Example"));
        // Only the agenda and exhibitor favourites are left on the server after the product and
        // the speaker were unstarred from their own screens.
        assertEquals("[ongoing 1, company 1]", favorites().toString());
    }

    @Test
    public void bookmarksSyncWithTheServerBothWays() throws Exception {
        MainActivity activity = AppHost.launch();
        // made before logging in: kept on the device, sent with the login
        star(activity, "Speakers", "Ada Example");
        // The star is already checked, but with no user yet nothing has reached the server.
        assertEquals("[]", favorites().toString());
        register("me@example.org", "secret");
        logInFromMenu(activity, "me@example.org", "secret");
        assertEquals("[person 201]", favorites().toString());

        // made on another device: arrives with the next sync
        String ids = call("POST", "/user/" + User.getUserId() + "/bookmark",
                "[{\"type\":\"favorite\",\"mode\":\"company\",\"link\":\"2\",\"value\":1}]");
        // The DELETE below builds the bookmark path from this POST reply with every non-digit
        // stripped, so it relies on the reply holding the new bookmark's id as its only number.
        User.syncData();
        settle();
        menu(activity, "My favourites");
        ((TabLayout) view(activity, R.id.tabs)).getTabAt(4).select();
        settle();
        // Tab 4 is Exhibitors; the company with link 2, added only on the server, shows there as
        // GLOBEX SOFTWARE once the sync has run.
        assertTrue(AppHost.screenText(activity).contains("GLOBEX SOFTWARE"));

        // removed on another device: gone after the next sync, and the other favourite stays
        call("DELETE", "/user/" + User.getUserId() + "/bookmark/" + ids.replaceAll("\\D", ""), null);
        User.syncData();
        menu(activity, "Timeline");
        menu(activity, "My favourites");
        ((TabLayout) view(activity, R.id.tabs)).getTabAt(4).select();
        settle();
        assertFalse(AppHost.screenText(activity).contains("GLOBEX SOFTWARE"));
        ((TabLayout) view(activity, R.id.tabs)).getTabAt(2).select();
        settle();
        // Tab 2, Speakers, still lists the favourite that was sent with the login, so the deletion
        // removed only the one bookmark.
        assertTrue(AppHost.screenText(activity).contains("Ada Example"));
    }

    /**
     * The same action unstars in the first test, so the isChecked assertion fails if the item was
     * already starred when this is called.
     */
    private static void star(MainActivity activity, String menu, String item) {
        menu(activity, menu);
        tap(activity, item);
        tapAction(activity, R.id.menu_favorite);
        assertTrue(actionBar(activity).findItem(R.id.menu_favorite).isChecked());
    }

    /** The user's favourites the server holds, as "mode link". */
    private static List<String> favorites() {
        List<String> favorites = new ArrayList<>();
        // The event store is named literally here; bookmarks without a type, or with a type other
        // than favorite, are skipped.
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.has("type") && bookmark.get("type").getAsString().equals("favorite")) {
                favorites.add(bookmark.get("mode").getAsString() + " " + bookmark.get("link").getAsString());
            }
        }
        return favorites;
    }
}
