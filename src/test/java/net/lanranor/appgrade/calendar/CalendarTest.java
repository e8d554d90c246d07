/*
 * Drives the calendar for two registered participants, Ann and Bob, whose person ids come from the
 * server's registration answers before every test. Tests put mails straight into the server's
 * store, log in through the side menu, then tap the week view, the meeting form's pickers and the
 * mail screens. They finally read back what the server stored. Times are epoch seconds built from
 * one constant by adding whole hours, and tapWeekView turns them into a day and hour on the shown
 * week view. The private helpers are typed for MainActivity or for the platform dialogs the
 * pickers use.
 */
package net.lanranor.appgrade.calendar;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.findView;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.mail;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.pickParticipants;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.text;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    // 2027-10-13 (UTC), the day of session 3 (14:00-15:00)
    private static final long OCT_13_11H = 1823425200L;
    /**
     * Two hours after the base constant gives 13:00 on that day; the next constant adds three
     * hours for 14:00.
     */
    private static final long OCT_13_13H = OCT_13_11H + 2 * 3600;
    private static final long OCT_13_14H = OCT_13_11H + 3 * 3600;
    /**
     * Expected dialog text when the second test sends a meeting that overlaps Bob's busy time.
     */
    private static final String CONFLICT = "There is already something in your agenda at this time.";

    private long mAnn;
    private long mBob;

    /**
     * Runs before each test: a fresh server, then two accounts registered as another device would,
     * so both exist before any test launches the app.
     */
    @Before
    public void startServerWithTwoParticipants() throws Exception {
        AppHost.startServer();
        mAnn = personId(register("ann@example.org", "secret"));
        mBob = personId(register("bob@example.org", "secret"));
    }

    @Test
    public void myAgendaShowsTheRsvpedSessionOnItsDay() throws Exception {
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "ann@example.org", "secret");
        open(activity, "ongoing", "3");
        // Taps Attendance, then confirms in the support-library dialog; performClick does not let
        // the app run, hence the settle after it.
        tap(content(activity), "Attendance");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        open(activity, "calendar", "calendar");
        assertEquals("My agenda", activity.getSupportActionBar().getTitle());
        // the session's day is months ahead: the view goes there and the session's block opens it
        tapWeekView(activity, OCT_13_14H);
        assertTrue(screen(activity) instanceof OnGoingDetailFragment);
        assertNotNull(find(content(activity), "Panel: the business of events"));
    }

    @Test
    public void comparesAgendasAndSendsAMeetingInAFreeSlotButNotOverABusyTime() throws Exception {
        // Bob's own appointment from 11:00 to 12:00 and a meeting he sent from 15:00 to 16:00,
        // both with status 1; these are the times the compare view must refuse below.
        AppHost.server.put(SLUG, "mail", mail("appointment", "Busy", mBob, mBob, OCT_13_11H, OCT_13_11H + 3600, 1));
        AppHost.server.put(SLUG, "mail", mail("meeting", "Busy too", mBob, 301, OCT_13_14H + 3600, OCT_13_14H + 7200, 1));
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "ann@example.org", "secret");
        open(activity, "calendar", "calendar");

        tap(view(activity, R.id.calendar_add_meeting));
        pickParticipants(activity, "bob@example.org");
        // After picking, the person list shows the chosen participant's name, which registration
        // set to the e-mail.
        assertEquals("bob@example.org", ((TextView) view(activity, R.id.calendar_person_list)).getText().toString());
        assertEquals("Compare agendas", activity.getSupportActionBar().getTitle());

        // Bob's busy times (from the server) open nothing; a free slot opens the meeting form
        tapWeekView(activity, OCT_13_11H);
        assertTrue(screen(activity) instanceof CalendarFragment);
        tapWeekView(activity, OCT_13_14H + 3600);
        assertTrue(screen(activity) instanceof CalendarFragment);
        // 13:00 lies between the two busy blocks, so this tap opens the form with that date and a
        // start in the 13:00 hour.
        tapWeekView(activity, OCT_13_13H);
        assertTrue(screen(activity) instanceof NewMailFragment);
        assertEquals("Oct 13, 2027", text(activity, R.id.meeting_date_text));
        assertTrue(text(activity, R.id.meeting_start_time_text).startsWith("13:"));
        ((EditText) view(activity, R.id.meeting_subject_text)).setText("Coffee");
        tap(view(activity, R.id.meeting_send_button));

        assertTrue(ShadowToast.showedToast("The meeting request was sent."));
        assertTrue(screen(activity) instanceof MailDetailFragment);
        JsonObject meeting = last(AppHost.server.stored(SLUG, "mail"));
        assertEquals("Coffee", meeting.get("name").getAsString());
        // A meeting request the app has just sent is stored with status 0; the fourth test expects
        // 1 after Accept and 2 after Decline.
        assertEquals(0, meeting.get("status").getAsInt());
        assertTrue(meeting.getAsJsonArray("person").toString().contains(String.valueOf(mBob)));

        // a meeting that runs into Bob's busy time: the server answers 409, the app says why
        open(activity, "calendar", "calendar");
        tap(view(activity, R.id.calendar_add_meeting));
        pickParticipants(activity, "bob@example.org");
        // 10:30 opens the form half an hour before Bob's 11:00 appointment; moving the end to
        // 11:30 then makes the meeting overlap it.
        tapWeekView(activity, OCT_13_11H - 1800);
        ((EditText) view(activity, R.id.meeting_subject_text)).setText("Clash");
        setTime(activity, "end", 11, 30);
        tap(view(activity, R.id.meeting_send_button));
        // The refusal leaves the form shown instead of moving on to the mail details.
        assertEquals(CONFLICT, dialogMessage());
        assertTrue(screen(activity) instanceof NewMailFragment);
    }

    @Test
    public void appointmentWithTheDateAndTimePickersKeepsToTheEventsDaysAndTheFuture() throws Exception {
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "ann@example.org", "secret");
        open(activity, "calendar", "calendar");
        tap(view(activity, R.id.calendar_add_appointment));
        // In appointment mode the slot tap opens the same form, titled Appointment, with no
        // participants picked.
        tapWeekView(activity, OCT_13_13H);
        assertTrue(screen(activity) instanceof NewMailFragment);
        assertEquals("Appointment", activity.getSupportActionBar().getTitle());
        ((EditText) view(activity, R.id.meeting_subject_text)).setText("Prepare the talk");

        // a day before the event's days: the year is moved into the event's, and that day is past
        tap(view(activity, R.id.meeting_date_cell));
        AlertDialog datePicker = pickerDialog(activity, "date");
        // DatePicker months are zero-based: 5 is June, which the date text then shows as Jun 1.
        findView(datePicker.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 5, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Jun 1", text(activity, R.id.meeting_date_text));
        tap(view(activity, R.id.meeting_send_button));
        assertEquals("You cannot schedule a meeting in the past.", dialogMessage());

        // back on the chosen day from 13:00, an end before the start
        tap(view(activity, R.id.meeting_date_cell));
        datePicker = pickerDialog(activity, "date");
        // Month 9 is October, so this returns to the 13th of the event's month.
        findView(datePicker.getWindow().getDecorView(), DatePicker.class).updateDate(2027, 9, 13);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        setTime(activity, "start", 13, 0);
        setTime(activity, "end", 12, 0);
        // The start still reads 13:00 after the end was set earlier than it.
        assertEquals("13:00", text(activity, R.id.meeting_start_time_text));
        tap(view(activity, R.id.meeting_send_button));
        assertEquals("The end time must be after the start time.", dialogMessage());

        setTime(activity, "end", 14, 0);
        tap(view(activity, R.id.meeting_send_button));
        assertTrue(ShadowToast.showedToast("The appointment was created."));
        assertTrue(screen(activity) instanceof MailDetailFragment);
        JsonObject appointment = last(AppHost.server.stored(SLUG, "mail"));
        assertEquals("appointment", appointment.get("type").getAsString());
        assertEquals(1, appointment.get("status").getAsInt());
        // Start and end are stored as epoch seconds equal to the two constants, so the form's
        // 13:00 to 14:00 maps back exactly.
        assertEquals(OCT_13_13H, appointment.get("start_time").getAsLong());
        assertEquals(OCT_13_14H, appointment.get("end_time").getAsLong());
    }

    @Test
    public void anAnsweredMeetingRequestIsStoredAndTheSenderSeesIt() throws Exception {
        // put returns the stored mail's id, used below as the link that opens its thread; both
        // requests go from Ann to Bob with status 0.
        long coffee = AppHost.server.put(SLUG, "mail", mail("meeting", "Coffee", mAnn, mBob, OCT_13_13H, OCT_13_14H, 0));
        long lunch = AppHost.server.put(SLUG, "mail", mail("meeting", "Lunch", mAnn, mBob, OCT_13_14H + 3600, OCT_13_14H + 7200, 0));
        MainActivity activity = AppHost.launch();
        logInFromMenu(activity, "bob@example.org", "secret");
        open(activity, "mail", String.valueOf(coffee));
        assertTrue(screen(activity) instanceof MailThreadFragment);
        tap(content(activity), "See meeting");
        tap(content(activity), "Accept");
        assertEquals("Meeting confirmed", ShadowToast.getTextOfLatestToast());
        // Once answered, the meeting no longer offers Decline.
        assertNull(find(content(activity), "Decline"));
        open(activity, "mail", String.valueOf(lunch));
        tap(content(activity), "See meeting");
        tap(content(activity), "Decline");
        assertEquals("Meeting declined", ShadowToast.getTextOfLatestToast());

        List<JsonObject> mails = AppHost.server.stored(SLUG, "mail");
        assertEquals(1, status(mails, coffee));
        assertEquals(2, status(mails, lunch));
        // The last stored mail is Bob's answer to the lunch request, linked to it through parent.
        JsonObject answer = last(mails);
        assertEquals("meeting_response", answer.get("type").getAsString());
        assertEquals(lunch, answer.get("parent").getAsLong());
        assertEquals(mBob, answer.get("from_person").getAsLong());

        // Ann, who asked, sees the answer in the thread and the confirmed meeting in her agenda
        User.logout();
        // Login is still the side menu's selected entry, which the menu does not open again
        menu(activity, "Timeline");
        logInFromMenu(activity, "ann@example.org", "secret");
        open(activity, "mail", String.valueOf(coffee));
        assertNotNull(find(content(activity), "bob@example.org Meeting confirmed"));
        open(activity, "calendar", "calendar");
        // 13:00 is the accepted coffee meeting, which opens its mail details.
        tapWeekView(activity, OCT_13_13H);
        assertTrue(screen(activity) instanceof MailDetailFragment);
        assertEquals("Meeting confirmed", text(activity, R.id.textViewSubtitle));
        // the declined one is left out of the agenda
        activity.onBackPressed();
        AppHost.settle();
        // 15:00 is the declined lunch; tapping there leaves the calendar shown.
        tapWeekView(activity, OCT_13_14H + 3600);
        assertTrue(screen(activity) instanceof CalendarFragment);
    }

    /** Opens a menu mode and link as the side menu and the app's links do. */
    private static void open(MainActivity activity, String mode, String link) {
        // Calls the navigation singleton directly, then settles so the new fragment is in
        // content_frame before the test reads it.
        NavigationManager.INSTANCE.open(activity, mode, link);
        AppHost.settle();
    }

    /** The content frame, which holds the screen shown. */
    private static View content(MainActivity activity) {
        return activity.findViewById(R.id.content_frame);
    }

    /** Taps the shown week view at the given time (epoch seconds): goes to its day and hour, then taps. */
    private static void tapWeekView(MainActivity activity, long seconds) {
        WeekView weekView = (WeekView) view(activity, R.id.weekView);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        // Calendar.getInstance places the seconds in the default time zone. goToHour takes the
        // hour with minutes as a fraction, so 10:30 becomes 10.5, and with the y below the touch
        // lands on that time.
        weekView.goToDate(time);
        weekView.goToHour(time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0);
        // just below the day header: the first minutes of the hour
        float x = weekView.getWidth() * 0.6f;
        float y = 40;
        long now = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later at the same point make a tap for the
        // view's own touch handling.
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    /** Sets a time with the form's start or end time picker. */
    private static void setTime(MainActivity activity, String which, int hour, int minute) {
        // The picker dialog fragment's tag is the same word as which, start or end.
        tap(view(activity, which.equals("start") ? R.id.meeting_start_time_cell : R.id.meeting_end_time_cell));
        AlertDialog picker = pickerDialog(activity, which);
        TimePicker time = findView(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private static AlertDialog pickerDialog(MainActivity activity, String tag) {
        // The pickers are platform DialogFragments, so the platform fragment manager is used;
        // pending transactions run first so the dialog shown by the tap can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String dialogMessage() {
        // Reads the latest dialog only, whether or not it is still shown, and leaves it open.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Same lookup as Steps.text; declared here, it is the one that calls in this class use.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static JsonObject last(List<JsonObject> list) {
        // Throws on an empty list; the tests take the last element as the mail stored most
        // recently.
        return list.get(list.size() - 1);
    }

    private static int status(List<JsonObject> mails, long id) {
        for (JsonObject mail : mails) {
            if (mail.get("id").getAsLong() == id) {
                return mail.get("status").getAsInt();
            }
        }
        // Returns -1 when no mail has the id, which fails the status assertions rather than
        // throwing.
        return -1;
    }
}
