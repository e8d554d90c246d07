/*
 * Robolectric tests drive MainActivity through the Steps helpers against the server that AppHost
 * starts before each test. They cover the speakers list, its search and paging, participant
 * screens that need a login, and the matchmaking deck. Each test seeds data on AppHost.server or
 * registers a user, launches the activity, and moves around by menu titles and taps on visible
 * text. It then checks the current fragment, AppHost.screenText, or the bookmarks the server
 * stored. settle is called after opening a screen by id, after paging and after a swipe, before
 * the results are asserted.
 */
package net.lanranor.appgrade.person;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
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

import static net.lanranor.Steps.back;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.mail;
import static net.lanranor.Steps.menuTitles;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.search;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test so each one has a server, and the tests then add their own
        // records with AppHost.server.put or register.
        AppHost.startServer();
    }

    @Test
    public void speakersFromTheSideMenuSearchAndASpeakersDetail() throws Exception {
        MainActivity activity = AppHost.launch();

        assertTrue(menu(activity, "Speakers") instanceof PersonFragment);
        String list = AppHost.screenText(activity);
        // screenText joins the visible texts with line breaks, so this checks their order: Ada's
        // name and company, then the letter A, then Alan.
        assertTrue(list, list.contains("Ada Example\nAcme Devices\nA\nAlan Example"));
        assertTrue(list, list.contains("Grace Example\nGlobex Software\nG"));

        // The lowercase query still keeps Grace Example, while Ada drops out of the list.
        search(activity, "gra");
        assertFalse(AppHost.screenText(activity).contains("Ada Example"));

        tap(activity, "Grace Example");
        assertTrue(screen(activity) instanceof PersonDetailFragment);
        String detail = AppHost.screenText(activity);
        assertTrue(detail, detail.contains("Head of platform"));
        assertTrue(detail, detail.contains("Building apps that last"));

        tap(activity, "Blog");
        // Robolectric records the intent instead of opening a browser, so the link target is read
        // back from the shadow activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://grace.example.org/blog", browser.getDataString());
        tap(activity, "Building apps that last");
        assertTrue(screen(activity) instanceof OnGoingDetailFragment);
    }

    @Test
    public void listsGroupByNormalisedFirstLetterAndLoadTwentyAPage() throws Exception {
        // Adds 25 speakers with ids 400 to 424, each name ending in the letter 'A' + i: the 13
        // even i give Émile A, Émile C … Émile Y, and the 12 odd i give Eve B … Eve X.
        for (int i = 0; i < 25; i++) {
            JsonObject speaker = new JsonObject();
            speaker.addProperty("id", 400 + i);
            speaker.addProperty("active", 1);
            speaker.addProperty("type", "speaker");
            speaker.addProperty("name", (i % 2 == 0 ? "\u00c9mile " : "Eve ") + (char) ('A' + i));
            AppHost.server.put("demo-event", "person", speaker);
        }
        MainActivity activity = AppHost.launch();

        menu(activity, "Speakers");
        StickyListHeadersListView list = (StickyListHeadersListView) view(activity, R.id.listView);
        PersonAdapter adapter = (PersonAdapter) list.getAdapter();
        // Only the first page of 20 rows is shown out of 28, which is the 25 added plus the three
        // speakers the event already holds.
        assertEquals(20, adapter.getCount());
        // Selecting the last row makes the adapter load the next page, and settle lets it finish,
        // bringing in the remaining 8 rows.
        list.setSelection(adapter.getCount() - 1);
        settle();
        assertEquals(28, adapter.getCount());

        // "Émile" and "Eve" share one letter header, Ada and Alan theirs
        assertEquals("\u00c9mile A", ((Person) adapter.getItem(2)).getName());
        // Sorted by name, Ada and Alan fill positions 0 and 1, and the 13 Émile entries fill 2 to
        // 14 (Émile sorts as Emile, before Eve), so the first Eve lands at 15.
        assertEquals("Eve B", ((Person) adapter.getItem(15)).getName());
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(15));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
    }

    @Test
    public void participantsOnlyWhenLoggedInWithMailAndCompareAgenda() throws Exception {
        MainActivity activity = AppHost.launch();

        assertTrue(menu(activity, "Speakers") instanceof PersonFragment);
        // Without a login, both the Participants entry and person 301 opened directly by id end on
        // LoginOptionFragment, and the direct open also shows a dialog that is dismissed before
        // going on.
        assertTrue(menu(activity, "Participants") instanceof LoginOptionFragment);
        NavigationManager.INSTANCE.open(activity, "person", 301L);
        settle();
        assertTrue(screen(activity) instanceof LoginOptionFragment);
        Dialog loginRequired = ShadowDialog.getLatestDialog();
        assertTrue(loginRequired.isShowing());
        loginRequired.dismiss();

        // interested in cloud and user experience, as Pat and Sam are; Pat and the user matched
        JsonObject me = register("me@example.org", "secret", null, 12, 13);
        // The match mail links 301 (Pat, as the recommendation lookup in the matchmaking test
        // shows) to the new user's person id, and it is on the server before the login step.
        AppHost.server.put("demo-event", "mail", mail("match", "Match", 301, personId(me), 0, 0, 0));
        logInFromMenu(activity, "me@example.org", "secret");
        menu(activity, "Speakers");
        assertTrue(menu(activity, "Participants") instanceof PersonFragment);
        String list = AppHost.screenText(activity);
        // The Recommended and All labels head the list with Pat first, and Pat's row shows
        // company, interest and Contact.
        assertTrue(list, list.startsWith("Recommended\nAll\nPat Participant"));
        assertTrue(list, list.contains("Pat Participant\nUmbrella Labs\nCloud\nContact"));

        tap(activity, "Pat Participant");
        assertTrue(screen(activity) instanceof PersonDetailFragment);
        // The report action opens a dialog, and find searches its decor view for the Block user
        // option.
        tapAction(activity, R.id.menu_report);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(find(report.getWindow().getDecorView(), "Block user") != null);
        report.dismiss();
        tap(activity, "Message");
        assertTrue(screen(activity) instanceof NewMessageFragment);
        assertTrue(AppHost.screenText(activity).contains("To\nPat Participant"));
        // Back returns from the message form to Pat's detail, where the Meeting button is then
        // tapped.
        back(activity);
        tap(activity, "Meeting");
        assertTrue(screen(activity) instanceof CalendarFragment);
    }

    @Test
    public void matchmakingDeckSavesAndSendsEachActionUntilItRunsOut() throws Exception {
        MainActivity activity = AppHost.launch();
        // Matchmaking is absent from the side menu until a user is logged in.
        assertFalse(menuTitles(activity).contains("Matchmaking"));
        // interested in cloud and user experience, as Pat and Sam are
        register("me@example.org", "secret", null, 12, 13);
        logInFromMenu(activity, "me@example.org", "secret");

        assertTrue(menu(activity, "Matchmaking") instanceof PersonMatchFragment);
        // The recommendations are server bookmarks, and their ids are needed to read back what
        // each swipe or skip stored.
        long pat = recommendationId("301");
        long sam = recommendationId("302");
        // the deck is sorted by name: Pat on top of Sam; a drag to the right connects
        View deck = activity.findViewById(R.id.swipe_deck);
        long time = SystemClock.uptimeMillis();
        // All three events share the same down time, and x runs from 10 to 100 to the deck's width
        // minus 10 at a fixed y of 100, which makes a drag to the right.
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 100, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, deck.getWidth() - 10, 100, 0));
        settle();
        // Connecting stores value 1 on Pat's recommendation and reveals Sam as the next card.
        assertEquals(1, stored(pat).get("value").getAsInt());
        assertTrue(AppHost.screenText(activity).startsWith("Sam Participant"));

        tap(activity, "Skip");
        // Skip marks Sam's recommendation inactive (active 0), which empties the deck.
        assertEquals(0, stored(sam).get("active").getAsInt());
        assertTrue(AppHost.screenText(activity).startsWith("No more recommendations"));

        // Leaving and reopening Matchmaking shows the empty state again, so the stored actions
        // keep both people out of the deck.
        menu(activity, "Speakers");
        menu(activity, "Matchmaking");
        assertTrue(AppHost.screenText(activity).startsWith("No more recommendations"));
    }

    /**
     * Scans the stored bookmarks for a recommendation whose link equals the person id compared as
     * a string, and throws AssertionError naming that id when none exists, which fails the test.
     */
    private static long recommendationId(String personId) {
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.get("type").getAsString().equals("recommendation") && bookmark.get("link").getAsString().equals(personId)) {
                return bookmark.get("id").getAsLong();
            }
        }
        throw new AssertionError("no recommendation of " + personId);
    }

    /**
     * Returns the bookmark with that id, or null when none matches, in which case the caller's get
     * throws a NullPointerException.
     */
    private static JsonObject stored(long bookmarkId) {
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (bookmark.get("id").getAsLong() == bookmarkId) {
                return bookmark;
            }
        }
        return null;
    }
}
