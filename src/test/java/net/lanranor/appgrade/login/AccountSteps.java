package net.lanranor.appgrade.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The user's steps through the account screens, shared by the account tests: the side menu, the
 * screen in content_frame, buttons found by their text and the app's dialogs.
 */
public final class AccountSteps {

    public static final String SLUG = "demo-event";

    private AccountSteps() {
    }

    /** Starts the launcher activity as AppHost.launch() does, keeping its controller for pause and resume. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.settle();
        return controller;
    }

    /** Taps the side menu entry with this title, as the user does (the drawer closes without animation). */
    public static void menu(MainActivity activity, String title) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.settle();
    }

    /** Taps the profile header of the right drawer. */
    public static void drawerHeader(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END, false);
        activity.findViewById(R.id.drawer_header_layout).performClick();
        drawer.closeDrawer(GravityCompat.END, false);
        AppHost.settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The login and register pages of the login screen's tabs. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(FormAuthFragment auth, Class<T> type) {
        for (Fragment page : auth.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (T) page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    public static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    /** Taps the view showing exactly this text on the activity's window. */
    public static void tap(FragmentActivity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        tap(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the dialog on screen ("" when none), then closes it with the given button. */
    public static String dialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(button) != null) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            dialog.dismiss();
        }
        AppHost.settle();
        return message;
    }

    public static String dialog() {
        return dialog(DialogInterface.BUTTON_NEUTRAL);
    }

    /** Logs in as a visitor from the login option screen on display: visitor, then the login tab. */
    public static void logIn(FragmentActivity activity, String email, String password) {
        tap(activity, "I am a visitor");
        View form = tab((FormAuthFragment) screen(activity), FormLoginFragment.class).getView();
        ((TextView) form.findViewById(R.id.login_email_field)).setText(email);
        ((TextView) form.findViewById(R.id.login_password_field)).setText(password);
        tap(form.findViewById(R.id.loginButton));
    }

    /** Registers an attendee the way another device does (POST /attendee) and returns the answer. */
    public static JsonObject register(String email, String password) throws IOException {
        String body = "{\"name\":\"" + email + "\",\"password\":\"" + password + "\",\"person\":{\"type\":\"participant\","
                + "\"name\":\"Kim Exhibitor\",\"email\":\"" + email + "\"}}";
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url()
                + "/api/v1_1/event/" + SLUG + "/attendee?skip_creation=false&source=android").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new com.google.gson.JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The server's person with this e-mail in the event. */
    public static JsonObject person(String slug, String email) {
        for (JsonObject person : AppHost.server.stored(slug, "person")) {
            if (person.has("email") && email.equals(person.get("email").getAsString())) {
                return person;
            }
        }
        throw new AssertionError("no person " + email);
    }

    /** Sets a config value on the server, as the organiser does; the next sync brings it to the app. */
    public static void config(long id, String name, String value) {
        JsonObject config = new JsonObject();
        config.addProperty("id", id);
        config.addProperty("active", 1);
        config.addProperty("name", name);
        config.addProperty("info", value);
        AppHost.server.put(SLUG, "config", config);
    }
}
