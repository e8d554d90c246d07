/*
 * Exercises the agenda's session lists against the synced demo event: tabs, day, category and text
 * filters, keeping a filter across recreation, the session detail with favourite, attendance and
 * reminders, configured tab order, day boundaries and reminder times. Helpers choose a day in the
 * calendar dialog, set and cancel reminders on the session's time row and read the tab titles.
 * Server records (config, sessions and bookmarks) are created before launch whenever the first
 * sync has to carry them. Alarms and notifications are read from Robolectric's shadows.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.actionBar;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.call;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.filter;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.search;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Robolectric test class; every test starts the test server first.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * The server runs before each test because launch syncs the event from it.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void agendaListsSessionsByTabAndFiltersThemByDayCategoryAndSearch() throws Exception {
        MainActivity activity = AppHost.launch();
        menu(activity, "Agenda");

        // With no configuration the agenda has Upcoming then Past, and the upcoming list leaves
        // out the paper prototyping session.
        assertEquals(Arrays.asList("Upcoming", "Past"), titles(screen(activity)));
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Opening keynote: the road ahead") && screen.contains("Welcome reception"));
        assertFalse(screen.contains("paper prototyping"));

        // The day filter keeps only the sessions starting on the chosen day.
        chooseDay(activity, "Oct 13, 2027");
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Panel: the business of events"));
        assertFalse(screen.contains("Opening keynote") || screen.contains("Welcome reception"));

        // Choosing a category drops the day filter, so Technology sessions from other days show
        // again.
        filter(activity, false, "Technology");
        // the category filter replaces the day filter
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Opening keynote") && screen.contains("Building apps that last"));
        assertFalse(screen.contains("Panel") || screen.contains("Welcome reception"));

        // The text search narrows the category's list further.
        search(activity, "last");
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Building apps that last"));
        assertFalse(screen.contains("Opening keynote"));
    }

    @Test
    public void turningThePhoneKeepsTheAgendaFilter() throws Exception {
        // The controller is kept so that the activity can be recreated as on a rotation.
        ActivityController<MainActivity> app = AppHost.launchController();
        menu(app.get(), "Agenda");
        filter(app.get(), false, "Technology");
        // recreate destroys and rebuilds the activity; the Technology filter must come back with
        // it.
        MainActivity activity = app.recreate().get();
        AppHost.settle();
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Opening keynote") && screen.contains("Building apps that last"));
        assertFalse(screen.contains("Panel") || screen.contains("Welcome reception"));
    }

    @Test
    public void sessionDetailTakesFavouriteRsvpAndAReminderWhoseNotificationOpensTheSession() throws Exception {
        MainActivity activity = AppHost.launch();
        // Ann is registered now and logs in only after Bo's attendance exists on the server.
        register("ann@example.org", "secret");
        // another attendee's device has confirmed attendance
        String bo = register("bo@example.org", "secret").get("id").getAsString();
        // Bo's rsvp for session 1 makes one attendee before Ann confirms.
        call("POST", "/user/" + bo + "/bookmark?source=android", "[{\"type\":\"rsvp\",\"mode\":\"ongoing\",\"link\":\"1\",\"value\":1}]");
        logInFromMenu(activity, "ann@example.org", "secret");
        menu(activity, "Agenda");
        tap(activity, "Opening keynote: the road ahead");

        // The detail shows the category, room and speakers of session 1.
        assertTrue(screen(activity) instanceof OnGoingDetailFragment);
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Technology") && screen.contains("Room 1") && screen.contains("Speakers")
                && screen.contains("Ada Example"));

        // The favourite action stays checked after the tap.
        tapAction(activity, R.id.menu_favorite);
        assertTrue(actionBar(activity).findItem(R.id.menu_favorite).isChecked());
        // Confirming attendance raises the count from 1 to 2, and both bookmarks reach the server
        // as active records for session 1.
        tap(activity, "1 person is attending");
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your attendance is confirmed.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screenText(activity).contains("2 people are attending"));
        assertTrue(bookmarkOnServer("favorite", "1") && bookmarkOnServer("rsvp", "1"));

        // Tapping the time row and confirming without a choice sets the reminder one hour before
        // the start; getStartDate is in milliseconds.
        tap(activity, "09:00 to 10:00");
        dialog(DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(OnGoing.Companion.retrieveData(1, SLUG).getStartDate() - 3600000L, alarm.triggerAtTime);

        // the alarm manager fires the broadcast; the user taps the notification
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        // The receiver posts one notification whose content intent opens the session's detail in a
        // new MainActivity.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Opening keynote: the road ahead", shadowOf(notification).getContentTitle().toString());
        assertEquals("Starts in 1 hour", shadowOf(notification).getContentText().toString());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        AppHost.settle();
        assertTrue(screen(opened) instanceof OnGoingDetailFragment);
        screen = AppHost.screenText(opened);
        assertTrue(screen.contains("Opening keynote") && screen.contains("2 people are attending"));

        // Tapping the time row again and confirming removes the reminder, so no alarm is left.
        tap(activity, "09:00 to 10:00");
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(alarms.getNextScheduledAlarm());

        back(activity);
        // The welcome reception has already started, so no reminder can be set and only a toast
        // shows.
        tap(activity, "Welcome reception");
        tap(activity, "18:00 to 20:00");
        assertEquals("Reminders can only be set before the session starts.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());

        // the questions of a session open in the Q&A detail mode (question:ongoing)
        back(activity);
        // The session's question link opens the Q&A screen for it.
        tap(activity, "Opening keynote: the road ahead");
        tap(activity, "1 question");
        assertTrue(screen(activity) instanceof QuestionOnGoingFragment);
        assertTrue(AppHost.screenText(activity).contains("Will the keynote be recorded?"));
    }

    /**
     * Tab order comes from per-type config records sent before launch.
     */
    @Test
    public void tabsFollowTheConfiguredOrderAndOnlyThoseWithSessionsShow() throws Exception {
        // The unknown name "bogus" is skipped, so the agenda shows Past then Upcoming.
        config(71, "conference_tab_order", "past,bogus,upcoming");
        config(72, "qa_tab_order", "past");
        MainActivity activity = AppHost.launch();

        assertEquals(Arrays.asList("Past", "Upcoming"), titles(menu(activity, "Agenda")));
        // Workshops have no order configured and keep the default Upcoming then Past.
        assertEquals(Arrays.asList("Upcoming", "Past"), titles(menu(activity, "Workshops")));
        // qa has no past session: its only configured tab is empty, so the upcoming tab stands in
        NavigationManager.INSTANCE.open(activity, "ongoing", "qa");
        // The keynote listing has no configured order either and also shows only Upcoming.
        AppHost.settle();
        assertEquals(Arrays.asList("Upcoming"), titles(screen(activity)));
        assertTrue(AppHost.screenText(activity).contains("Ask the organisers"));
        NavigationManager.INSTANCE.open(activity, "ongoing", "keynote");
        AppHost.settle();
        assertEquals(Arrays.asList("Upcoming"), titles(screen(activity)));
    }

    @Test
    public void dayFilterListsTheSessionsStartingOnTheChosenDay() throws Exception {
        // The calendar is cleared and set to midnight in local time; start is that midnight in
        // seconds.
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2028, Calendar.JANUARY, 10);
        long start = midnight.getTimeInMillis() / 1000;
        // Midnight run starts exactly at midnight on January 10, while Late talk runs from an hour
        // to half an hour before it, on January 9.
        AppHost.server.put(SLUG, "ongoing", session(8, "Midnight run", start, start + 3600));
        AppHost.server.put(SLUG, "ongoing", session(9, "Late talk", start - 3600, start - 1800));
        MainActivity activity = AppHost.launch();
        menu(activity, "Agenda");

        // A session belongs to the day it starts on, so each chosen day lists only its own
        // session.
        chooseDay(activity, "Jan 10, 2028");
        String screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Midnight run"));
        assertFalse(screen.contains("Late talk") || screen.contains("Opening keynote"));
        chooseDay(activity, "Jan 9, 2028");
        screen = AppHost.screenText(activity);
        assertTrue(screen.contains("Late talk"));
        assertFalse(screen.contains("Midnight run"));
    }

    /**
     * Uses session 2, whose time row reads "10:30 to 11:30".
     */
    @Test
    public void reminderIsSetAtTheChosenTimeBeforeTheStart() throws Exception {
        MainActivity activity = AppHost.launch();
        menu(activity, "Agenda");
        tap(activity, "Building apps that last");
        long start = OnGoing.Companion.retrieveData(2, SLUG).getStartDate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // Option 1 sets the reminder 15 minutes (900000 ms) before the start; option 2 sets it at
        // the start itself.
        assertEquals(start - 900000L, setReminder(activity, 1, AlertDialog.BUTTON_POSITIVE, alarms));
        cancelReminder(activity, alarms);
        assertEquals(start, setReminder(activity, 2, AlertDialog.BUTTON_POSITIVE, alarms));
        cancelReminder(activity, alarms);
        // a choice left in a cancelled dialog does not carry over: the next dialog starts at one hour
        assertEquals(0, setReminder(activity, 1, AlertDialog.BUTTON_NEGATIVE, alarms));
        assertEquals(start - 3600000L, setReminder(activity, -1, AlertDialog.BUTTON_POSITIVE, alarms));
    }

    /**
     * Opens the reminder dialog, picks the list option unless option is negative, presses the
     * given button and returns the scheduled alarm time, or 0 if none.
     */
    private static long setReminder(MainActivity activity, int option, int button, ShadowAlarmManager alarms) {
        tap(activity, "10:30 to 11:30");
        if (option >= 0) {
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        }
        dialog(button);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        return alarm == null ? 0 : alarm.triggerAtTime;
    }

    /**
     * Confirming the dialog on a session with a reminder removes it, so no alarm remains.
     */
    private static void cancelReminder(MainActivity activity, ShadowAlarmManager alarms) {
        tap(activity, "10:30 to 11:30");
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Opens the calendar action and clicks every row whose text equals the day; a day missing from
     * the list leaves the filter unchanged.
     */
    private static void chooseDay(MainActivity activity, String day) {
        tapAction(activity, R.id.menu_calendar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter days = dialog.getListView().getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getItem(i).toString().equals(day)) {
                shadowOf(dialog.getListView()).performItemClick(i);
            }
        }
        AppHost.settle();
    }

    /**
     * Reads the titles of the fragment's tabs in the shown order.
     */
    private static List<String> titles(OnGoingFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Tab tab : fragment.getTabs()) {
            titles.add(tab.getTitle());
        }
        return titles;
    }

    /**
     * True only for an active bookmark of the given type on the ongoing mode with that link.
     */
    private static boolean bookmarkOnServer(String type, String link) {
        for (JsonObject bookmark : AppHost.server.stored(SLUG, "bookmark")) {
            if (type.equals(bookmark.get("type").getAsString()) && "ongoing".equals(bookmark.get("mode").getAsString())
                    && link.equals(bookmark.get("link").getAsString()) && bookmark.get("active").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a conference session in place 2 with the given times in seconds; the lenient parser
     * accepts the single quotes and unquoted keys.
     */
    private static JsonObject session(long id, String name, long start, long end) {
        return json("{id:" + id + ", active:1, type:'conference', name:'" + name + "', info:'', start_time:" + start
                + ", end_time:" + end + ", company:0, place:2, person:[], category:[], meta:{place_name:'Room 1'}}");
    }

    /**
     * A name containing a quote would break the text built in session.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
