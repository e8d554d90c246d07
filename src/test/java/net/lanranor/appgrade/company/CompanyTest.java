/*
 * Robolectric tests that drive the exhibitor screens of a running app through the shared Steps
 * helpers, against the test server that AppHost starts before each test. The first test goes from
 * the menu through the list tabs and search into one exhibitor's detail, then uses its star,
 * visited, rating, note and stand actions. The other two tests change the server config, a
 * bookmark or the filters before reading what each tab lists. The json helper builds the records
 * the server accepts, and places reads back the database cursors that the first test checks.
 */
package net.lanranor.appgrade.company;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.filter;
import static net.lanranor.Steps.listed;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.search;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tabs;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static net.lanranor.Steps.text;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Expected content of the All tab, in list order and in upper case as the list shows it; the
     * tests compare it with listed(activity, 1).
     */
    private static final List<String> ALL = asList("ACME DEVICES", "GLOBEX SOFTWARE", "INITECH STUDIO");

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so every test talks to a running server from its first step.
        AppHost.startServer();
    }

    @Test
    public void exhibitorsFromTheMenuToADetailWithStarVisitedRatingNoteAndStand() throws Exception {
        MainActivity activity = AppHost.launch();
        // interested in cloud: the server recommends the exhibitors of that category
        register("me@example.org", "secret", null, 12);
        logInFromMenu(activity, "me@example.org", "secret");
        menu(activity, "Exhibitors");
        // Tabs are read by position, so here 0 is Featured, 1 is All and 2 is Recommended, which
        // is how listed(activity, index) picks them below.
        assertEquals(asList("Featured", "All", "Recommended"), tabs(activity));
        assertEquals(asList("ACME DEVICES"), listed(activity, 0));
        assertEquals(ALL, listed(activity, 1));
        ((TabLayout) view(activity, R.id.tabs)).getTabAt(2).select();
        // Lets the tab switch and any loading finish before the list is read.
        settle();
        assertEquals(asList("GLOBEX SOFTWARE"), listed(activity, 2));
        ((TabLayout) view(activity, R.id.tabs)).getTabAt(0).select();
        settle();
        search(activity, "glo");
        // Searching from the Featured tab still narrows the All tab: "glo" matches only Globex.
        assertEquals(asList("GLOBEX SOFTWARE"), listed(activity, 1));
        // Clears the query so all three rows are back and the tap on Acme finds its row.
        search(activity, "");

        tap(activity, "ACME DEVICES");
        assertTrue(screen(activity) instanceof CompanyDetailFragment);
        String screen = AppHost.screenText(activity);
        for (String shown : asList("Stand A1", "+1 555 0100", "hello@acme.example.com", "Acme Phone X", "Acme Watch")) {
            assertTrue(shown, screen.contains(shown));
        }
        tap(activity, "https://acme.example.com");
        // The website text starts an activity whose data is the URL; the shadow records the intent
        // instead of opening a browser.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://acme.example.com", site.getDataString());

        tapAction(activity, R.id.menu_favorite);
        tap(activity, "Visited");
        // what the floorplan paints as favourite and visited stands
        assertEquals(asList(11L), places(AppgradeDatabase.getInstance().retrieveAllFavoriteCompaniesWithPlace()));
        // places reads column 0 of each row, so both lists having 11 means the same single row
        // holds that value in both queries.
        assertEquals(asList(11L), places(AppgradeDatabase.getInstance().retrieveAllVisitedCompaniesWithPlace()));

        // a saved rating keeps its label when the detail is opened again
        ((RatingBar) view(activity, R.id.rating_bar)).setRating(4);
        // The label follows the bar as soon as the value is set, before saving; 4 stars shows
        // "Good".
        assertEquals("Good", text(activity, R.id.rating_review_text));
        tap(activity, "Save rating");
        back(activity);
        tap(activity, "ACME DEVICES");
        // Going back and reopening Acme shows that the saved rating was stored, not just kept in
        // the view.
        assertEquals("Good", text(activity, R.id.rating_review_text));

        tap(activity, "Write a note");
        type(activity, R.id.note_content, "Ask about the battery");
        tapAction(activity, R.id.menu_save);
        // Saving the note returns to the same detail, which then shows the note's text.
        assertTrue(screen(activity) instanceof CompanyDetailFragment);
        assertTrue(AppHost.screenText(activity).contains("Ask about the battery"));

        tap(activity, "Stand A1");
        // The stand label links to the interactive floorplan.
        assertTrue(screen(activity) instanceof FloorplanFragment);
    }

    @Test
    public void tabsFollowTheConfiguredOrderAndShowOnlyWhenTheyHaveCompanies() throws Exception {
        // The order names three tabs, but only two appear below, because the one company put on
        // the server has premium "0".
        config(100, "exhibitor_tab_order", "recommendation,all,premium");
        AppHost.server.put("demo-event", "company", json("{\"id\": 1, \"active\": 1, \"type\": \"exhibitor\", \"name\": \"Acme Devices\", \"premium\": \"0\", \"product\": [1, 2], \"category\": [1]}"));
        MainActivity activity = AppHost.launch();
        // A company recommendation bookmark linking id 2 is what fills the Recommended tab; id 2
        // is Globex, as the expected list shows.
        Bookmark recommendation = new Bookmark();
        recommendation.setType("recommendation");
        recommendation.setMode("company");
        recommendation.setLink("2");
        recommendation.setActive(1);
        AppgradeDatabase.getInstance().createBookmark(recommendation, "demo-event");

        menu(activity, "Exhibitors");
        // Recommended comes first, as the configured order puts it.
        assertEquals(asList("Recommended", "All"), tabs(activity));
        assertEquals(asList("GLOBEX SOFTWARE"), listed(activity, 0));
        assertEquals(ALL, listed(activity, 1));
    }

    @Test
    public void categoryAndFavouriteFiltersNarrowEveryTab() throws Exception {
        MainActivity activity = AppHost.launch();
        // Marks company 2, Globex, as favourite before the list opens, so the Favourites filter
        // has one match.
        BookmarkManager.saveActionAsync(Company.retrieveData(2, "demo-event"), "favorite", 1);
        menu(activity, "Exhibitors");

        filter(activity, false, "Design");
        // Design alone leaves Initech in All and nothing in Featured.
        assertEquals(asList("INITECH STUDIO"), listed(activity, 1));
        assertEquals(new ArrayList<String>(), listed(activity, 0));
        // Globex is in both categories and is listed once
        filter(activity, true, "Business", "Technology");
        assertEquals(asList("ACME DEVICES", "GLOBEX SOFTWARE"), listed(activity, 1));
        assertEquals(asList("ACME DEVICES"), listed(activity, 0));
        // Favourites narrows the two category matches down to the one favourite, Globex.
        filter(activity, false, "Favourites");
        assertEquals(asList("GLOBEX SOFTWARE"), listed(activity, 1));
        // Passing true with no names brings back all three exhibitors.
        filter(activity, true);
        assertEquals(ALL, listed(activity, 1));
    }

    /**
     * Parses a JSON object literal into the form server.put takes; text that is not a JSON object
     * throws.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Returns column 0 of each row as a long, in cursor order, and closes the cursor; an empty
     * cursor gives an empty list.
     */
    private static List<Long> places(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }
}
