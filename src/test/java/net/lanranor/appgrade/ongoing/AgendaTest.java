package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void agendaListsSessionsByTabAndFiltersThemByDayCategoryAndSearch() throws Exception {
        MainActivity activity = UserSteps.launch();
        UserSteps.openMenu(activity, "Agenda");

        assertEquals(Arrays.asList("Upcoming", "Past"), titles((OnGoingFragment) UserSteps.screen(activity)));
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Opening keynote: the road ahead") && screen.contains("Welcome reception"));
        assertFalse(screen.contains("paper prototyping"));

        Menu bar = UserSteps.actionBar(activity);
        chooseDay(bar, "Oct 13, 2027");
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Panel: the business of events"));
        assertFalse(screen.contains("Opening keynote") || screen.contains("Welcome reception"));

        bar.performIdentifierAction(R.id.menu_filter, 0);
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class, filter).setup().get();
        View row = UserSteps.findText(categories.getWindow().getDecorView(), "Technology");
        while (row.findViewById(R.id.checkBox_id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.checkBox_id).performClick();
        categories.findViewById(R.id.apply_button).performClick();
        shadowOf(activity).receiveResult(filter, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        AppHost.settle();
        // the category filter replaces the day filter
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Opening keynote") && screen.contains("Building apps that last"));
        assertFalse(screen.contains("Panel") || screen.contains("Welcome reception"));

        ((SearchView) MenuItemCompat.getActionView(bar.findItem(R.id.menu_search))).setQuery("last", false);
        AppHost.settle();
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Building apps that last"));
        assertFalse(screen.contains("Opening keynote"));
    }

    @Test
    public void sessionDetailTakesFavouriteRsvpAndAReminderWhoseNotificationOpensTheSession() throws Exception {
        MainActivity activity = UserSteps.launch();
        UserSteps.register("ann@example.org");
        UserSteps.login(activity, "ann@example.org");
        UserSteps.openMenu(activity, "Agenda");
        UserSteps.tapRow(activity, "Opening keynote");

        assertTrue(UserSteps.screen(activity) instanceof OnGoingDetailFragment);
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Technology") && screen.contains("Room 1") && screen.contains("Speakers")
                && screen.contains("Ada Example"));

        UserSteps.actionBar(activity).performIdentifierAction(R.id.menu_favorite, 0);
        AppHost.settle();
        assertTrue(UserSteps.actionBar(activity).findItem(R.id.menu_favorite).isChecked());
        UserSteps.tap(activity, "0 people are attending");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Your attendance is confirmed.", ShadowToast.getTextOfLatestToast());
        assertTrue(bookmarkOnServer("favorite", "1") && bookmarkOnServer("rsvp", "1"));

        UserSteps.tap(activity, "09:00 to 10:00");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(OnGoing.Companion.retrieveData(1, "demo-event").getStartDate() - 3600000L, alarm.triggerAtTime);

        // the alarm manager fires the broadcast; the user taps the notification
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Opening keynote: the road ahead", shadowOf(notification).getContentTitle().toString());
        assertEquals("Starts in 1 hour", shadowOf(notification).getContentText().toString());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        AppHost.settle();
        assertTrue(UserSteps.screen(opened) instanceof OnGoingDetailFragment);
        screen = AppHost.screenText(opened);
        assertTrue(screen.contains("Opening keynote") && screen.contains("1 person is attending"));

        UserSteps.tap(activity, "09:00 to 10:00");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertNull(alarms.getNextScheduledAlarm());

        activity.onBackPressed();
        AppHost.settle();
        UserSteps.tapRow(activity, "Welcome reception");
        UserSteps.tap(activity, "18:00 to 20:00");
        assertEquals("Reminders can only be set before the session starts.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());

        // the questions of a session open in the Q&A detail mode (question:ongoing)
        activity.onBackPressed();
        AppHost.settle();
        UserSteps.tapRow(activity, "Opening keynote");
        UserSteps.tap(activity, "1 question");
        assertTrue(UserSteps.screen(activity) instanceof QuestionOnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Will the keynote be recorded?"));
    }

    @Test
    public void tabsFollowTheConfiguredOrderAndOnlyThoseWithSessionsShow() throws Exception {
        AppHost.server.put("demo-event", "config", json("{id:71, active:1, name:'conference_tab_order',"
                + " info:'past,bogus,upcoming', mode:'app', link:'0'}"));
        AppHost.server.put("demo-event", "config", json("{id:72, active:1, name:'qa_tab_order', info:'past',"
                + " mode:'app', link:'0'}"));
        MainActivity activity = UserSteps.launch();

        UserSteps.openMenu(activity, "Agenda");
        assertEquals(Arrays.asList("Past", "Upcoming"), titles((OnGoingFragment) UserSteps.screen(activity)));
        UserSteps.openMenu(activity, "Workshops");
        assertEquals(Arrays.asList("Upcoming", "Past"), titles((OnGoingFragment) UserSteps.screen(activity)));
        // qa has no past session: its only configured tab is empty, so the upcoming tab stands in
        NavigationManager.INSTANCE.open(activity, "ongoing", "qa");
        AppHost.settle();
        assertEquals(Arrays.asList("Upcoming"), titles((OnGoingFragment) UserSteps.screen(activity)));
        assertTrue(AppHost.screenText(activity).contains("Ask the organisers"));
        NavigationManager.INSTANCE.open(activity, "ongoing", "keynote");
        AppHost.settle();
        assertEquals(Arrays.asList("Upcoming"), titles((OnGoingFragment) UserSteps.screen(activity)));
    }

    @Test
    public void dayFilterListsTheSessionsStartingOnTheChosenDay() throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2028, Calendar.JANUARY, 10);
        long start = midnight.getTimeInMillis() / 1000;
        AppHost.server.put("demo-event", "ongoing", session(8, "Midnight run", start, start + 3600));
        AppHost.server.put("demo-event", "ongoing", session(9, "Late talk", start - 3600, start - 1800));
        MainActivity activity = UserSteps.launch();
        UserSteps.openMenu(activity, "Agenda");
        Menu bar = UserSteps.actionBar(activity);

        chooseDay(bar, "Jan 10, 2028");
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Midnight run"));
        assertFalse(screen.contains("Late talk") || screen.contains("Opening keynote"));
        chooseDay(bar, "Jan 9, 2028");
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Late talk"));
        assertFalse(screen.contains("Midnight run"));
    }

    @Test
    public void reminderIsSetAtTheChosenTimeBeforeTheStart() throws Exception {
        MainActivity activity = UserSteps.launch();
        UserSteps.openMenu(activity, "Agenda");
        UserSteps.tapRow(activity, "Building apps that last");
        long start = OnGoing.Companion.retrieveData(2, "demo-event").getStartDate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        assertEquals(start - 900000L, setReminder(activity, 1, AlertDialog.BUTTON_POSITIVE, alarms));
        cancelReminder(activity, alarms);
        assertEquals(start, setReminder(activity, 2, AlertDialog.BUTTON_POSITIVE, alarms));
        cancelReminder(activity, alarms);
        // a choice left in a cancelled dialog does not carry over: the next dialog starts at one hour
        assertEquals(0, setReminder(activity, 1, AlertDialog.BUTTON_NEGATIVE, alarms));
        assertEquals(start - 3600000L, setReminder(activity, -1, AlertDialog.BUTTON_POSITIVE, alarms));
    }

    private static long setReminder(MainActivity activity, int option, int button, ShadowAlarmManager alarms) {
        UserSteps.tap(activity, "10:30 to 11:30");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (option >= 0) {
            shadowOf(dialog.getListView()).performItemClick(option);
        }
        dialog.getButton(button).performClick();
        AppHost.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        return alarm == null ? 0 : alarm.triggerAtTime;
    }

    private static void cancelReminder(MainActivity activity, ShadowAlarmManager alarms) {
        UserSteps.tap(activity, "10:30 to 11:30");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    private static void chooseDay(Menu bar, String day) {
        bar.performIdentifierAction(R.id.menu_calendar, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter days = dialog.getListView().getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getItem(i).toString().equals(day)) {
                shadowOf(dialog.getListView()).performItemClick(i);
            }
        }
        AppHost.settle();
    }

    private static List<String> titles(OnGoingFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Tab tab : fragment.getTabs()) {
            titles.add(tab.getTitle());
        }
        return titles;
    }

    private static boolean bookmarkOnServer(String type, String link) {
        for (JsonObject bookmark : AppHost.server.stored("demo-event", "bookmark")) {
            if (type.equals(bookmark.get("type").getAsString()) && "ongoing".equals(bookmark.get("mode").getAsString())
                    && link.equals(bookmark.get("link").getAsString()) && bookmark.get("active").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject session(long id, String name, long start, long end) {
        return json("{id:" + id + ", active:1, type:'conference', name:'" + name + "', info:'', start_time:" + start
                + ", end_time:" + end + ", company:0, place:2, person:[], category:[], meta:{place_name:'Room 1'}}");
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
