package net.lanranor.appgrade.person;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.model.Person;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static net.lanranor.appgrade.person.PeopleHost.click;
import static net.lanranor.appgrade.person.PeopleHost.content;
import static net.lanranor.appgrade.person.PeopleHost.openMenu;
import static net.lanranor.appgrade.person.PeopleHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void speakersFromTheSideMenuSearchAndASpeakersDetail() throws Exception {
        MainActivity activity = AppHost.launch();

        assertTrue(openMenu(activity, "Speakers") instanceof PersonFragment);
        String list = AppHost.screenText(activity);
        assertTrue(list, list.contains("Ada Example\nAcme Devices\nA\nAlan Example"));
        assertTrue(list, list.contains("Grace Example\nGlobex Software\nG"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(PeopleHost.action(activity, R.id.menu_search));
        search.setQuery("gra", false);
        settle();
        assertFalse(AppHost.screenText(activity).contains("Ada Example"));

        click(activity, "Grace Example");
        assertTrue(content(activity) instanceof PersonDetailFragment);
        String detail = AppHost.screenText(activity);
        assertTrue(detail, detail.contains("Head of platform"));
        assertTrue(detail, detail.contains("Building apps that last"));

        click(activity, "Blog");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://grace.example.org/blog", browser.getDataString());
        click(activity, "Building apps that last");
        assertTrue(content(activity) instanceof OnGoingDetailFragment);
    }

    @Test
    public void listsGroupByNormalisedFirstLetterAndLoadTwentyAPage() throws Exception {
        for (int i = 0; i < 25; i++) {
            JsonObject speaker = new JsonObject();
            speaker.addProperty("id", 400 + i);
            speaker.addProperty("active", 1);
            speaker.addProperty("type", "speaker");
            speaker.addProperty("name", (i % 2 == 0 ? "\u00c9mile " : "Eve ") + (char) ('A' + i));
            AppHost.server.put("demo-event", "person", speaker);
        }
        MainActivity activity = AppHost.launch();

        openMenu(activity, "Speakers");
        StickyListHeadersListView list = (StickyListHeadersListView) content(activity).getView()
                .findViewById(R.id.listView);
        PersonAdapter adapter = (PersonAdapter) list.getAdapter();
        assertEquals(20, adapter.getCount());
        list.setSelection(adapter.getCount() - 1);
        settle();
        assertEquals(28, adapter.getCount());

        // "Émile" and "Eve" share one letter header, Ada and Alan theirs
        assertEquals("\u00c9mile A", ((Person) adapter.getItem(2)).getName());
        assertEquals("Eve B", ((Person) adapter.getItem(15)).getName());
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(15));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
    }

    @Test
    public void participantsOnlyWhenLoggedInWithMailAndCompareAgenda() throws Exception {
        MainActivity activity = AppHost.launch();

        assertTrue(openMenu(activity, "Speakers") instanceof PersonFragment);
        assertTrue(openMenu(activity, "Participants") instanceof LoginOptionFragment);
        NavigationManager.INSTANCE.open(activity, "person", 301L);
        settle();
        assertTrue(content(activity) instanceof LoginOptionFragment);
        Dialog loginRequired = ShadowDialog.getLatestDialog();
        assertTrue(loginRequired.isShowing());
        loginRequired.dismiss();

        PeopleHost.login(activity, "me@example.org");
        openMenu(activity, "Speakers");
        assertTrue(openMenu(activity, "Participants") instanceof PersonFragment);
        String list = AppHost.screenText(activity);
        assertTrue(list, list.startsWith("Recommended\nAll\nPat Participant"));

        click(activity, "Pat Participant");
        assertTrue(content(activity) instanceof PersonDetailFragment);
        PeopleHost.tapAction(activity, R.id.menu_report);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(PeopleHost.find(report.getWindow().getDecorView(), "Block user") != null);
        report.dismiss();
        click(activity, "Message");
        assertTrue(content(activity) instanceof NewMessageFragment);
        assertTrue(AppHost.screenText(activity).contains("To\nPat Participant"));
        activity.onBackPressed();
        settle();
        click(activity, "Meeting");
        assertTrue(content(activity) instanceof CalendarFragment);
    }

    @Test
    public void matchmakingDeckSavesAndSendsEachActionUntilItRunsOut() throws Exception {
        MainActivity activity = AppHost.launch();
        assertFalse(PeopleHost.inMenu(activity, "Matchmaking"));
        PeopleHost.login(activity, "me@example.org");

        assertTrue(openMenu(activity, "Matchmaking") instanceof PersonMatchFragment);
        long pat = recommendationId("301");
        long sam = recommendationId("302");
        // the deck is sorted by name: Pat on top of Sam; a drag to the right connects
        View deck = activity.findViewById(R.id.swipe_deck);
        long time = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 100, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, deck.getWidth() - 10, 100, 0));
        settle();
        assertEquals(1, stored(pat).get("value").getAsInt());
        assertTrue(AppHost.screenText(activity).startsWith("Sam Participant"));

        click(activity, "Skip");
        assertEquals(0, stored(sam).get("active").getAsInt());
        assertTrue(AppHost.screenText(activity).startsWith("No more recommendations"));

        openMenu(activity, "Speakers");
        openMenu(activity, "Matchmaking");
        assertTrue(AppHost.screenText(activity).startsWith("No more recommendations"));
    }

    private static long recommendationId(String personId) {
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.get("type").getAsString().equals("recommendation") && bookmark.get("link").getAsString().equals(personId)) {
                return bookmark.get("id").getAsLong();
            }
        }
        throw new AssertionError("no recommendation of " + personId);
    }

    private static JsonObject stored(long bookmarkId) {
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.get("id").getAsLong() == bookmarkId) {
                return bookmark;
            }
        }
        return null;
    }
}
