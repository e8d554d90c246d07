package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the calendar and mail tests do as users: register on the event server (as the app's register
 * form does), log in through the app's login screen, pick participants, tap the week view and rows.
 */
public final class MailSteps {

    public static final String SLUG = "demo-event";
    private static final String PASSWORD = "secret";

    private MailSteps() {
    }

    /** Registers a participant on the server; returns the server's answer (id = user id, person.id). */
    public static JsonObject register(String email) throws Exception {
        return new JsonParser().parse(post("/attendee?skip_creation=false",
                "{\"name\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}")).getAsJsonObject();
    }

    public static long personId(JsonObject account) {
        return account.getAsJsonObject("person").get("id").getAsLong();
    }

    /** A request of another user to the server, as that user's app sends it. */
    public static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url() + "/api/v1_1/event/" + SLUG
                + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/plain");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Logs in through the side menu's login entry: visitor, e-mail and password. */
    public static void login(MainActivity activity, String email) {
        open(activity, "login", "login");
        click(activity.findViewById(R.id.login_button_visitor));
        ((EditText) activity.findViewById(R.id.login_email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password_field)).setText(PASSWORD);
        click(activity.findViewById(R.id.loginButton));
    }

    /**
     * Clicks a view and lets the app run. Butter Knife ignores a click while its static "enabled" flag
     * waits for a runnable an earlier click posted (lost when a test ends or a view goes away first),
     * so the flag is set back first, as the next frame would.
     */
    public static void click(View view) {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        AppHost.settle();
    }

    /** Opens a menu mode and link as the side menu does. */
    public static void open(MainActivity activity, String mode, String link) {
        NavigationManager.INSTANCE.open(activity, mode, link);
        AppHost.settle();
    }

    public static <T> T content(MainActivity activity) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment;
    }

    public static View inContent(MainActivity activity, int id) {
        return activity.findViewById(R.id.content_frame).findViewById(id);
    }

    /** Answers the participant picker the app started: taps the named rows, then "Apply". */
    public static void pickParticipants(MainActivity activity, String... names) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(EntityListActivity.class, started.intent).setup().get();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.recycler_entity_list);
        for (String name : names) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                    rows.getChildAt(i).performClick();
                }
            }
        }
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        AppHost.settle();
    }

    /** Taps the shown week view at the given time (epoch seconds): goes to its day and hour, then taps. */
    public static void tapWeekView(MainActivity activity, long seconds) {
        WeekView weekView = (WeekView) inContent(activity, R.id.weekView);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        weekView.goToDate(time);
        weekView.goToHour(time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0);
        // just below the day header: the first minutes of the hour
        float x = weekView.getWidth() * 0.6f;
        float y = 40;
        long now = SystemClock.uptimeMillis();
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    /** Taps the row of the shown inbox at the given position. */
    public static void openInboxRow(MainActivity activity, int position) {
        ListView list = (ListView) inContent(activity, R.id.listView);
        list.performItemClick(list.getChildAt(position), position, 0);
        AppHost.settle();
    }

    /** Whether the inbox row shows as unread (bold). */
    public static boolean unread(MainActivity activity, int position) {
        ListView list = (ListView) inContent(activity, R.id.listView);
        return ((TextView) list.getChildAt(position).findViewById(R.id.mail_name)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    /** Clicks the clickable view that holds the given text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A mail as the server holds it (for mails other users sent before the test's user logs in). */
    public static JsonObject mail(String type, String name, long from, long to, long start, long end, int status) {
        JsonObject mail = new JsonObject();
        mail.addProperty("id", 0);
        mail.addProperty("active", 1);
        mail.addProperty("type", type);
        mail.addProperty("name", name);
        mail.addProperty("info", name);
        mail.addProperty("local", "");
        mail.addProperty("from_person", from);
        JsonArray persons = new JsonArray();
        persons.add(to);
        persons.add(from);
        mail.add("person", persons);
        mail.addProperty("start_time", start);
        mail.addProperty("end_time", end);
        mail.addProperty("status", status);
        mail.addProperty("parent", 0);
        mail.addProperty("mandatory", 0);
        long now = System.currentTimeMillis() / 1000;
        mail.addProperty("create_time", now);
        mail.addProperty("updated_time", now);
        return mail;
    }
}
