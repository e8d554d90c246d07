/*
 * Robolectric tests of moving between the parent event "demo-event" and its subevent
 * "demo-workshop-day": from the subevent list, or from a container home by access code, search or
 * a scanned code, including registering for a restricted subevent. Each test launches the
 * activity, drives views directly and calls AppHost.settle after each action. It then checks
 * top(), the fragment in the content frame, together with the app-wide current event slug and
 * mainColor. becomeContainer and restrictSubevents change the server data before launch. The
 * activity field set by each test is what top, enter, typeCode and register work on.
 */
package net.lanranor.appgrade.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.login.FormRegisterFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.appgrade.subevent.SubeventFormAuthFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static net.lanranor.Steps.find;
import static net.lanranor.Steps.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSwitchTest {

    /**
     * Expected mainColor values as ARGB ints: entering the workshop switches to its colour and
     * leaving it restores the parent's.
     */
    private static final int PARENT_COLOR = 0xFF1E4E8C;
    private static final int WORKSHOP_COLOR = 0xFF2E7D32;

    /**
     * Assigned at launch in each test; every instance helper reads it through top(), so it must be
     * set before they run.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void entersASubeventFromTheListAndGoesBackWithBack() throws Exception {
        activity = AppHost.launch();
        // Opens the subevent list; settle lets its tab fragments build their views.
        NavigationManager.INSTANCE.open(activity, "subevent", "event");
        AppHost.settle();
        ListView list = null;
        // Keeps the list view of the last child fragment; the test then expects that list to hold
        // the upcoming events.
        for (Fragment tab : top().getChildFragmentManager().getFragments()) {
            list = (ListView) tab.getView().findViewById(R.id.listView);
        }
        assertTrue(AppHost.screenText(activity).contains("Workshop Day"));
        // the spring meetup is over: only the past events button leads to it
        assertFalse(AppHost.screenText(activity).contains("Spring Meetup"));
        // Header views come first in a ListView, so the first data row sits at position
        // headerCount; here that row is Workshop Day.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        AppHost.settle();
        assertTrue(top() instanceof SubeventDetailFragment);

        enter();
        assertEquals("demo-workshop-day", AppgradeApplication.getCurrentEventSlug());
        assertEquals(WORKSHOP_COLOR, AppgradeApplication.mainColor);
        assertTrue(AppHost.screenText(activity).contains("Welcome to the Workshop Day"));
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        // Inside the workshop the drawer has six items and shows the back-to-home button.
        assertEquals(6, menu.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_to_home_button).getVisibility());

        activity.onBackPressed();
        AppHost.settle();
        assertEquals("demo-event", AppgradeApplication.getCurrentEventSlug());
        assertEquals(PARENT_COLOR, AppgradeApplication.mainColor);
        assertTrue(AppHost.screenText(activity).contains("Welcome to Demo Event"));
        // Back leaves the subevent, restores the parent's slug, colour and home text, and leaves
        // one back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void containerHomeLooksUpAccessCodesAndSearches() throws Exception {
        // Called before launch so the app opens straight on the container home.
        becomeContainer();
        activity = AppHost.launch();
        assertTrue(top() instanceof ContainerHomeFragment);
        // On the container home the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        // An unknown code opens the not-found screen; from there, a code typed in the search field
        // opens the past Spring Meetup's detail.
        typeCode(R.id.container_header_passcode, "NOPE");
        assertTrue(top() instanceof ContainerCodeNotFoundFragment);
        assertTrue(AppHost.screenText(activity).contains("Event not found"));
        typeCode(R.id.container_search_input, "MEETUP");
        assertTrue(top() instanceof SubeventDetailFragment);
        assertTrue(AppHost.screenText(activity).contains("Spring Meetup"));
        activity.onBackPressed();
        AppHost.settle();
        // Back leaves the detail; the cancel button of the screen beneath returns to the container
        // home.
        top().getView().findViewById(R.id.container_search_cancel_button).performClick();
        AppHost.settle();
        assertTrue(top() instanceof ContainerHomeFragment);

        top().getView().findViewById(R.id.home_container_search).performClick();
        AppHost.settle();
        // Submitting the query runs the search; "work" matches Workshop Day only, shown under All
        // events.
        findView(activity.getWindow().getDecorView(), SearchView.class).setQuery("work", true);
        AppHost.settle();
        String found = AppHost.screenText(activity);
        assertTrue(found.contains("All events") && found.contains("Workshop Day"));
        assertFalse(found.contains("Spring Meetup"));
        View name = find(activity.getWindow().getDecorView(), "Workshop Day");
        // Climbs from the name text to the enclosing CardView, and the click goes to that card.
        while (!(name instanceof CardView)) {
            name = (View) name.getParent();
        }
        name.performClick();
        AppHost.settle();
        assertTrue(top() instanceof SubeventDetailFragment);
    }

    @Test
    public void entersAScannedSubeventAndGoesBackToTheContainer() throws Exception {
        becomeContainer();
        activity = AppHost.launch();
        top().getView().findViewById(R.id.home_container_qrcode).performClick();
        // The QR button starts a scanner for a result; the test answers it as a scan would, with
        // RESULT_OK and captured_text holding the workshop slug.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("captured_text", "demo-workshop-day"));
        AppHost.settle();
        enter();
        // Entering from the container lands on the entry screen.
        assertTrue(top() instanceof EntryFragment);
        assertEquals(WORKSHOP_COLOR, AppgradeApplication.mainColor);
        // The back button is a navigation menu item, so its label is read from the item's inner
        // text view.
        TextView back = (TextView) activity.findViewById(R.id.back_to_home_button).findViewById(R.id.design_menu_item_text);
        assertEquals("Back to the main event", back.getText().toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so the button can be clicked, then closes it after
        // the switch.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(R.id.back_to_home_button).performClick();
        AppHost.settle();
        drawer.closeDrawer(GravityCompat.START, false);
        assertTrue(top() instanceof ContainerHomeFragment);
        assertEquals(PARENT_COLOR, AppgradeApplication.mainColor);
        ListView accessed = (ListView) top().getView().findViewById(R.id.listView);
        assertTrue(AppHost.screenText(activity).contains("Upcoming events"));

        // an event entered before opens at once from the home list, and Back returns to the container
        int row = accessed.getHeaderViewsCount();
        // Same header offset as above: this clicks the first listed event, the one just entered.
        accessed.performItemClick(accessed.getChildAt(row), row, accessed.getAdapter().getItemId(row));
        AppHost.settle();
        assertEquals("demo-workshop-day", AppgradeApplication.getCurrentEventSlug());
        activity.onBackPressed();
        AppHost.settle();
        assertTrue(top() instanceof ContainerHomeFragment);
        assertEquals("demo-event", AppgradeApplication.getCurrentEventSlug());
    }

    @Test
    public void restrictedSubeventOfTheContainerAsksToRegister() throws Exception {
        // Both data changes are made before launch.
        restrictSubevents();
        becomeContainer();
        activity = AppHost.launch();
        typeCode(R.id.container_header_passcode, "WORKSHOP");
        enter();
        assertTrue(top() instanceof SubeventFormAuthFragment);
        // A restricted subevent shows the auth form, and the slug stays on the parent until the
        // user registers.
        assertEquals("demo-event", AppgradeApplication.getCurrentEventSlug());

        register("Create account");
        // the workshop's profile fields follow, filled from the new account
        assertTrue(top() instanceof FormRegisterFragment);
        assertTrue(User.isLoggedIn("demo-workshop-day"));
        // Login is per event: the new account is logged in to the workshop only.
        assertFalse(User.isLoggedIn("demo-event"));
        View profile = top().getView();
        // The name typed on the register tab is filled into the profile form.
        assertEquals("Sam Newcomer", ((TextView) profile.findViewById(R.id.register_name_field)).getText().toString());
        ((TextView) profile.findViewById(R.id.register_company_field)).setText("Initech");
        profile.findViewById(R.id.register_button).performClick();
        AppHost.settle();
        // The person record stored for the workshop carries the company name from the profile form
        // in its meta.
        JsonObject person = AppHost.server.stored("demo-workshop-day", "person").get(0);
        assertEquals("Initech", person.getAsJsonObject("meta").get("company_name").getAsString());
        // After registering from the container, the app returns to the container home; entering
        // again with the same code then goes straight to the entry screen.
        assertTrue(top() instanceof ContainerHomeFragment);

        typeCode(R.id.container_header_passcode, "WORKSHOP");
        enter();
        assertEquals("demo-workshop-day", AppgradeApplication.getCurrentEventSlug());
        assertTrue(top() instanceof EntryFragment);
    }

    @Test
    public void restrictedSubeventRegistersThroughItsOwnFormsThenBackLeavesIt() throws Exception {
        restrictSubevents();
        activity = AppHost.launch();
        // Opens subevent 1 directly; the slug checked below shows it is the workshop.
        NavigationManager.INSTANCE.open(activity, "subevent", 1L);
        AppHost.settle();
        enter();
        assertTrue(top() instanceof SubeventFormAuthFragment);

        // Outside the container the button reads "Next" and leads to the about form instead of the
        // profile form.
        register("Next");
        assertTrue(top() instanceof SubeventFormRegisterAboutFragment);
        ((TextView) top().getView().findViewById(R.id.register_company)).setText("Initech");
        top().getView().findViewById(R.id.register_button).performClick();
        AppHost.settle();
        // Submitting the about form enters the subevent.
        assertEquals("demo-workshop-day", AppgradeApplication.getCurrentEventSlug());
        assertTrue(AppHost.screenText(activity).contains("Welcome to the Workshop Day"));
        JsonObject person = AppHost.server.stored("demo-workshop-day", "person").get(0);
        assertEquals("Initech", person.getAsJsonObject("meta").get("company_name").getAsString());

        activity.onBackPressed();
        AppHost.settle();
        assertEquals("demo-event", AppgradeApplication.getCurrentEventSlug());
        assertTrue(AppHost.screenText(activity).contains("Welcome to Demo Event"));
    }

    /** The organiser makes the event a container of its two events ("superevent"); the app syncs before it opens. */
    private static void becomeContainer() {
        // Config record named "event_container" with info "1", put under the parent event.
        JsonObject container = new JsonObject();
        container.addProperty("id", 71);
        container.addProperty("active", 1);
        container.addProperty("name", "event_container");
        container.addProperty("info", "1");
        AppHost.server.put("demo-event", "config", container);
        // Every stored subevent is changed to type "superevent" and put back.
        for (JsonObject subevent : AppHost.server.stored("demo-event", "subevent")) {
            subevent.addProperty("type", "superevent");
            AppHost.server.put("demo-event", "subevent", subevent);
        }
        AppHost.settle();
    }

    private static void restrictSubevents() {
        // Marks every stored subevent restricted; it does not settle, and both callers run it
        // before launch.
        for (JsonObject subevent : AppHost.server.stored("demo-event", "subevent")) {
            subevent.addProperty("restricted", 1);
            AppHost.server.put("demo-event", "subevent", subevent);
        }
    }

    /** Taps the detail's button; it ignores taps in the first second of the clock. */
    private void enter() {
        // Moves the main looper's clock forward one second and runs what falls due, so the click
        // below is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finds the button by its shown text within the current top fragment.
        View button = find(top().getView(), "Enter event");
        button.performClick();
        AppHost.settle();
    }

    /**
     * Sets the code in the given field of the top fragment, taps the search arrow and settles; the
     * field must be on the current screen.
     */
    private void typeCode(int field, String code) {
        ((TextView) top().getView().findViewById(field)).setText(code);
        top().getView().findViewById(R.id.container_search_arrow).performClick();
        AppHost.settle();
    }

    /** Fills the register tab of the subevent's form. */
    private void register(String button) {
        View form = top().getView();
        ((TextView) form.findViewById(R.id.register_name)).setText("Sam Newcomer");
        ((TextView) form.findViewById(R.id.register_email)).setText("sam@example.org");
        ((TextView) form.findViewById(R.id.register_password)).setText("secret1");
        ((CheckBox) form.findViewById(R.id.termsOfUserCheckbox)).setChecked(true);
        TextView register = (TextView) form.findViewById(R.id.register_button);
        // The button's label tells the two flows apart: "Create account" in the container, "Next"
        // when the subevent is opened directly.
        assertEquals(button, register.getText().toString());
        register.performClick();
        AppHost.settle();
    }

    /**
     * The fragment now in the content frame, or null if there is none; all screen checks go
     * through it.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
