package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** What a user does on the screens of the agenda and the Q&A tests: side menu, taps, the login form. */
public final class UserSteps {

    private UserSteps() {
    }

    /**
     * Starts the app as a device does. Activities of earlier tests stay alive in the same JVM, and so do their
     * receivers in the library's static LocalBroadcastManager: each run starts with a fresh one.
     */
    public static MainActivity launch() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppHost.launch();
    }

    /** Opens the side menu, taps the entry and lets the drawer close (the screen switches then). */
    public static void openMenu(MainActivity activity, String title) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.settle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The action bar's menu, whose items the user taps. */
    public static Menu actionBar(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The first visible text view holding the text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest parent that takes taps) on the content screen. */
    public static void tap(MainActivity activity, String text) {
        View view = findText(activity.findViewById(R.id.content_frame), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
    }

    /** Taps the list row showing the text. */
    public static void tapRow(MainActivity activity, String text) {
        View row = findText(activity.findViewById(R.id.content_frame), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    /** Registers an attendee on the server, as the app's register form does. */
    public static void register(String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url()
                + "/api/v1_1/event/demo-event/attendee?skip_creation=false").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"name\":\"" + email + "\",\"password\":\"secret\"}").getBytes("UTF-8"));
        }
        connection.getResponseCode();
    }

    /** Logs a registered attendee in with the app's login form. */
    public static void login(MainActivity activity, String email) {
        NavigationManager.INSTANCE.open(activity, "login", "login");
        AppHost.settle();
        activity.findViewById(R.id.login_button_visitor).performClick();
        AppHost.settle();
        ((EditText) activity.findViewById(R.id.login_email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password_field)).setText("secret");
        activity.findViewById(R.id.loginButton).performClick();
        AppHost.settle();
    }
}
