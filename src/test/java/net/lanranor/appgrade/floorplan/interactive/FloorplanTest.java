/*
 * Drives the interactive floorplan through the running app against the local test server: the menu
 * opens the fragment, its search button starts the search screen for a result, and a tapped stand
 * opens a popup. A second test parses the synced places directly and checks how they split into
 * stands and services and how they are scaled to the pixmap. Search runs are kept in
 * SearchActivityRun so that the picked row can be handed back to the activity as a result. Stand
 * taps go through the fragment's private listener, reached by reflection.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.search;
import static net.lanranor.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloorplanTest {

    /**
     * Each test needs a fresh server, because launching the app syncs the event from it and the
     * place test adds a record before launch.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void floorplanFromTheMenuSearchesStandsAndServicesAndOpensAStandsPopup() throws Exception {
        // launch returns once the first sync has settled, so the menu and the floorplan data are
        // ready.
        MainActivity activity = AppHost.launch();
        FloorplanFragment floorplan = (FloorplanFragment) menu(activity, "Floorplan");
        // The route button shows the from/to panel; editTo, filled in later by the popup, belongs
        // to that panel.
        floorplan.routeButton.performClick();
        assertTrue(floorplan.floorplanRoute.isShown());

        // "glo" matches only GLOBEX SOFTWARE among the companies, so ACME DEVICES must be filtered
        // out of the list.
        SearchActivityRun search = openSearch(activity, floorplan, "glo");
        assertNotNull(find(search.screen.getWindow().getDecorView(), "GLOBEX SOFTWARE"));
        assertNull(find(search.screen.getWindow().getDecorView(), "ACME DEVICES"));
        tap(search.screen, "GLOBEX SOFTWARE");
        // result() also delivers the intent back to the main activity, so the floorplan gets the
        // pick just as it would on a device; 2 is the id of GLOBEX SOFTWARE.
        assertEquals(2L, search.result().getLongExtra(FloorplanSearchActivity.COMPANY_ID, 0));
        search = openSearch(activity, floorplan, "nobody");
        assertNotNull(find(search.screen.getWindow().getDecorView(), "No companies found"));

        // The second page of the search screen lists places, so the pager is switched before the
        // row is tapped and the pager is settled first.
        search = openSearch(activity, floorplan, "toil");
        ((ViewPager) search.screen.findViewById(R.id.pages)).setCurrentItem(1);
        AppHost.settle();
        tap(search.screen, "Toilets");
        assertEquals("wc", search.result().getStringExtra(FloorplanSearchActivity.PLACE_TYPE));
        assertEquals("Toilets", search.result().getStringExtra(FloorplanSearchActivity.PLACE_INFO));

        // the renderer reports a tapped stand to the fragment's listener
        ParserFloorplan parser = new ParserFloorplan();
        // parse reads the synced places into the maps used below; stand 12 is GLOBEX SOFTWARE's
        // stand and stand 11 is ACME DEVICES' stand.
        parser.parse();
        Dialog popup = tapStand(floorplan, parser.mStandHashMap.get(12L));
        assertNotNull(find(popup.getWindow().getDecorView(), "GLOBEX SOFTWARE"));
        // The popup's "to" button closes it and puts the company's name into the route's
        // destination field.
        popup.findViewById(R.id.to).performClick();
        assertFalse(popup.isShowing());
        assertEquals("GLOBEX SOFTWARE", floorplan.editTo.getText().toString());
        popup = tapStand(floorplan, parser.mStandHashMap.get(11L));
        // Tapping the company name in the popup leaves the floorplan for the company's detail
        // screen.
        tap(popup.getWindow().getDecorView(), "ACME DEVICES");
        assertTrue(screen(activity) instanceof CompanyDetailFragment);
    }

    /**
     * The extra wall is added to the server before launch so that the first sync already carries
     * it into the plan's size.
     */
    @Test
    public void placesBecomeStandsAndServicesScaledToThePixmap() throws Exception {
        // a wall far to the right makes the plan 4096 pixels wide: twice the pixmap
        AppHost.server.put("demo-event", "place", new JsonParser().parse("{\"id\": 24, \"active\": 1, \"type\": \"wall\","
                + " \"name\": \"Back wall\", \"x\": 2896, \"y\": 0, \"width\": 200, \"height\": 40, \"floor\": 0}").getAsJsonObject());
        AppHost.launch();
        ParserFloorplan parser = new ParserFloorplan();
        parser.parse();

        // Place 1 does not become a stand, while the ten stand places do.
        assertNull(parser.mStandHashMap.get(1L));
        assertEquals(10, parser.mStandList.size());
        Stand acme = parser.mStandHashMap.get(11L);
        assertEquals("ACME DEVICES", acme.exhibitorName);
        assertEquals(1L, acme.exhibitorId);
        // A stand with an exhibitor gets this fill; the stand without one (14) keeps its place
        // name "B2" and exhibitor id 0.
        assertEquals(0x3C3C3CFF, acme.color);
        // The expected rect values are the place's coordinates after the scaling that the wide
        // wall brings about.
        assertEquals(40f, acme.rect.x, 0f);
        assertEquals(110f, acme.rect.width, 0f);
        assertEquals(80f, acme.rect.height, 0f);
        Stand empty = parser.mStandHashMap.get(14L);
        assertEquals("B2", empty.exhibitorName);
        assertEquals(0L, empty.exhibitorId);

        List<String> services = new ArrayList<>();
        for (Stand service : parser.mServiceList) {
            services.add(service.type + " " + service.exhibitorName);
            assertEquals(FloorplanCreator.SERVICE_COLOR, service.color);
        }
        // Every place that is not a stand is a service, in the order the places arrive, all of
        // them drawn in SERVICE_COLOR.
        assertEquals(asList("room Room 1", "room Room 2", "food Coffee bar", "wc Toilets", "entrance Main entrance", "wall Back wall"), services);
    }

    /** The floorplan's search screen as started from the search button, with the text typed in. */
    private static SearchActivityRun openSearch(MainActivity activity, FloorplanFragment floorplan, String text) {
        // The button starts the search screen for a result; the shadow records the request instead
        // of opening the screen.
        floorplan.searchButton.performClick();
        SearchActivityRun run = new SearchActivityRun();
        run.started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared: a request started from a support-library fragment
        // reaches the activity with the fragment's index packed into its upper bits.
        assertEquals(FloorplanSearchActivity.SEARCH_REQUEST_CODE, run.started.requestCode & 0xffff);
        // The recorded intent is built into a real activity, so the screen sees the same extras
        // the floorplan sent.
        run.screen = Robolectric.buildActivity(FloorplanSearchActivity.class, run.started.intent).setup().get();
        search(run.screen, text);
        run.activity = activity;
        return run;
    }

    /**
     * Pairs the started request with the search screen built from it, so that result() can route
     * the answer back to the activity that asked.
     */
    private static class SearchActivityRun {
        MainActivity activity;
        ShadowActivity.IntentForResult started;
        FloorplanSearchActivity screen;

        /** The picked row, handed back to the floorplan as the finished screen's result. */
        Intent result() {
            // A picked row must finish the screen with RESULT_OK; an unfinished screen would mean
            // the tap picked nothing.
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            Intent result = shadowOf(screen).getResultIntent();
            // Delivers the result to the main activity under the original request, which passes it
            // on to the floorplan fragment.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
            AppHost.settle();
            return result;
        }
    }

    /**
     * The renderer's tap handling is skipped by calling the fragment's listener directly with the
     * stand.
     */
    private static Dialog tapStand(FloorplanFragment floorplan, Stand stand) throws Exception {
        // The listener field is private, so it is opened by reflection; renaming the field breaks
        // this helper.
        Field listener = FloorplanFragment.class.getDeclaredField("floorplanListener");
        listener.setAccessible(true);
        ((FloorplanFragment.FloorplanListener) listener.get(floorplan)).onStandClick(stand);
        AppHost.settle();
        return ShadowDialog.getLatestDialog();
    }
}
