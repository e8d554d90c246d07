/*
 * Exercises the OneSignal push handling against the event server. Device tags must follow the
 * event and the logged-in participant, and pushes handed to the app's notification extender
 * service must be shown, stored and opened. A push with no mode is stored as an entry of type push
 * and opens the notification list. A push with a mode makes the app refresh that content and open
 * its screen without storing the entry, or show a toast when the target is not there. Restricted
 * events drop pushes while logged out unless periodic logout is configured.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.GravityCompat;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import eventserver.EventServer;

import static net.lanranor.Steps.config;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.drawer;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private EventServer server;

    @Before
    public void startServer() throws Exception {
        // The same server AppHost serves, kept so the tests can change content between the app's
        // sync and the push.
        server = AppHost.startServer();
    }

    @Test
    public void deviceIsTaggedWithItsEventAndTheLoggedInParticipant() throws Exception {
        long personId = personId(register("kim@example.org", "secret1"));
        MainActivity activity = AppHost.launch();
        // Before login the only tag marks the device as part of the event.
        assertEquals("{\"demo-event\":\"true\"}", tags().toString());

        logInFromMenu(activity, "kim@example.org", "secret1");
        // After login, a participant_id tag keyed by the event slug holds the person's id.
        assertEquals(String.valueOf(personId), tags().getString("demo-event:participant_id"));

        menu(activity, "Login");
        tap(activity, "Log out");
        // Confirms the logout dialog; the participant tag is gone again.
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"demo-event\":\"true\"}", tags().toString());
    }

    @Test
    public void pushIsShownStoredAndOpensTheNotificationList() throws Exception {
        background();
        push("Welcome", "Doors open at 9", "{\"id\":900}");

        Notification shown = notification();
        assertEquals("Welcome", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Doors open at 9", shown.extras.getString(Notification.EXTRA_TEXT));
        MainActivity opened = open(shown);
        assertTrue(screen(opened) instanceof EntryFragment);
        // Splitting on the text counts its occurrences: one on the entry screen.
        assertEquals(1, AppHost.screenText(opened).split("Doors open at 9").length - 1);
        // The push is stored as an entry with the id from its additional data and type push.
        assertEquals(1, AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM entry WHERE _id = 900 AND type = 'push'", null).getCount());

        // The notifications tab of the right drawer lists it too.
        drawer(opened, GravityCompat.END, true);
        // Opening the right drawer adds the notifications tab's copy, so the count becomes two.
        assertEquals(2, AppHost.screenText(opened).split("Doors open at 9").length - 1);
    }

    @Test
    public void pushWithAModeRefreshesThatContentAndOpensItsScreen() throws Exception {
        background();
        // The first stored company is renamed after the app's launch sync, so only a refresh
        // caused by the push can show the new name.
        JsonObject company = server.stored("demo-event", "company").get(0);
        company.addProperty("name", "Acme Robotics");
        server.put("demo-event", "company", company);
        push("", "Acme has moved", "{\"id\":901,\"mode\":\"company\",\"link\":\"1\"}");

        MainActivity opened = open(notification());
        assertTrue(screen(opened) instanceof CompanyDetailFragment);
        assertTrue(AppHost.screenText(opened).contains("ACME ROBOTICS"));
        // A push with a mode opens that content instead of being stored as an entry.
        assertEquals(0, AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM entry WHERE _id = 901", null).getCount());
    }

    @Test
    public void pushOfAPageTheAppHasNotYetSaysSoAndStaysHome() throws Exception {
        background();
        // Link 999 names a page the app does not hold, so it shows the toast and stays on the
        // entry screen.
        push("", "A new page", "{\"id\":902,\"mode\":\"webview\",\"link\":\"999\"}");

        MainActivity opened = open(notification());
        assertEquals("The event content is still being downloaded. Please try again in a moment.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(opened) instanceof EntryFragment);
    }

    @Test
    public void restrictedEventDropsPushesWhileLoggedOut() throws Exception {
        // With event_restricted on and nobody logged in, the extender posts no notification and
        // stores no entry.
        config(5, "event_restricted", "1");
        background();
        push("Welcome", "Doors open at 9", "{\"id\":900}");
        assertTrue(notifications().isEmpty());
        assertEquals(0, AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM entry WHERE _id = 900", null).getCount());
    }

    @Test
    public void restrictedEventThatLogsOutPeriodicallyKeepsItsPushes() throws Exception {
        config(5, "event_restricted", "1");
        // Adding a logout_periodic_time of 300 makes the restricted event keep the push even
        // though nobody is logged in.
        config(9, "logout_periodic_time", "300");
        background();
        push("Welcome", "Doors open at 9", "{\"id\":900}");
        assertEquals(1, notifications().size());
        assertEquals(1, AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM entry WHERE _id = 900", null).getCount());
    }

    /** Starts the app, which syncs, and leaves it for the home screen. */
    private static void background() throws Exception {
        // Pausing then stopping leaves the activity created but hidden; settle lets pending work,
        // including the launch sync, run first.
        AppHost.launchController().pause().stop();
        AppHost.settle();
    }

    /** Hands a push to the app's notification extender the way the push service does. */
    private static void push(String title, String alert, String additionalData) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Targets the app's own package so only its extender service matches; get(0) throws if
        // none is declared.
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        ResolveInfo extender = context.getPackageManager().queryIntentServices(intent, 0).get(0);
        // custom is put in as a JSON string, not an object; it holds a fresh random id i and the
        // additional data a.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", new JSONObject(additionalData));
        JSONObject payload = new JSONObject().put("custom", custom.toString()).put("alert", alert).put("title", title);
        context.startService(intent.setClassName(context, extender.serviceInfo.name)
                .putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000));
        AppHost.settle();
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification notification() {
        // Fails unless exactly one notification was posted.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /** Taps the notification and starts the activity it opens. */
    private static MainActivity open(Notification notification) throws Exception {
        // Fires the notification's PendingIntent, then builds MainActivity from the intent it
        // started. The launcher-category check makes sure the tap opens a specific screen rather
        // than a plain app launch.
        notification.contentIntent.send();
        AppHost.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The tags OneSignal holds for the device (sent to the push service when it is reachable). */
    private static JSONObject tags() throws Exception {
        // Reflection reaches OneSignal's private static getTags(false) and the result field of the
        // object it returns; if the library renames either, this helper breaks.
        Method getTags = Class.forName("com.onesignal.OneSignalStateSynchronizer").getDeclaredMethod("getTags", boolean.class);
        getTags.setAccessible(true);
        Object result = getTags.invoke(null, false);
        Field tags = result.getClass().getDeclaredField("result");
        tags.setAccessible(true);
        return (JSONObject) tags.get(result);
    }
}
