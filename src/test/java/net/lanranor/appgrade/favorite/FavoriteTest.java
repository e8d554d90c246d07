package net.lanranor.appgrade.favorite;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PeopleHost;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static net.lanranor.appgrade.person.PeopleHost.click;
import static net.lanranor.appgrade.person.PeopleHost.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void bookmarksFromTheirScreensShowOneTabPerMenuEntryAndCanBeRemoved() throws Exception {
        MainActivity activity = AppHost.launch();
        PeopleHost.login(activity, "me@example.org");
        star(activity, "Agenda", "Opening keynote: the road ahead");
        star(activity, "Speakers", "Ada Example");
        star(activity, "Exhibitors", "Acme Devices");
        star(activity, "Products", "Acme Phone X");
        assertEquals("[ongoing 1, person 201, company 1, product 1]", favorites().toString());

        assertTrue(openMenu(activity, "My favourites") instanceof FavoriteFragment);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[Agenda, Workshops, Speakers, Participants, Exhibitors, Products]", titles.toString());
        assertTrue(AppHost.screenText(activity).contains("Opening keynote: the road ahead"));
        tabs.getTabAt(5).select();
        PeopleHost.settle();
        assertTrue(AppHost.screenText(activity).contains("ACME DEVICES"));
        assertTrue(AppHost.screenText(activity).contains("Acme Phone X"));

        tabs.getTabAt(2).select();
        PeopleHost.settle();
        click(activity, "Ada Example");
        PeopleHost.tapAction(activity, R.id.menu_favorite);
        activity.onBackPressed();
        PeopleHost.settle();
        assertFalse(AppHost.screenText(activity).contains("Ada Example"));
        assertEquals("[ongoing 1, company 1, product 1]", favorites().toString());
    }

    @Test
    public void bookmarksSyncWithTheServerBothWays() throws Exception {
        MainActivity activity = AppHost.launch();
        // made before logging in: kept on the device, sent with the login
        star(activity, "Speakers", "Ada Example");
        assertEquals("[]", favorites().toString());
        PeopleHost.login(activity, "me@example.org");
        assertEquals("[person 201]", favorites().toString());

        // made on another device: arrives with the next sync
        HttpURLConnection post = (HttpURLConnection) new URL(AppHost.server.url() + "/api/v1_1/event/demo-event/user/"
                + User.getUserId() + "/bookmark").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("[{\"type\":\"favorite\",\"mode\":\"company\",\"link\":\"2\",\"value\":1}]".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        User.syncData();
        PeopleHost.settle();
        openMenu(activity, "My favourites");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        PeopleHost.settle();
        assertTrue(AppHost.screenText(activity).contains("GLOBEX SOFTWARE"));
    }

    private static void star(MainActivity activity, String menu, String item) {
        openMenu(activity, menu);
        click(activity, item);
        PeopleHost.tapAction(activity, R.id.menu_favorite);
        assertTrue(PeopleHost.action(activity, R.id.menu_favorite).isChecked());
    }

    /** The user's favourites the server holds, as "mode link". */
    private static List<String> favorites() {
        List<String> favorites = new ArrayList<>();
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.has("type") && bookmark.get("type").getAsString().equals("favorite")) {
                favorites.add(bookmark.get("mode").getAsString() + " " + bookmark.get("link").getAsString());
            }
        }
        return favorites;
    }
}
