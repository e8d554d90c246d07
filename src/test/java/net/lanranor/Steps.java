package net.lanranor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Entity;
import net.lanranor.util.Camera;
import net.lanranor.util.TabPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as users, each step written once: the side menu and drawers, taps on what the screen
 * shows, the action bar, dialogs, the login, the screens the app starts for a result, and the requests
 * other users' devices send to the event server.
 */
public final class Steps {

    public static final String SLUG = "demo-event";

    private Steps() {
    }

    /** Lets the app run while a second passes on its clock: animations end, frames are drawn, tap guards pass. */
    public static void settle() {
        settle(Duration.ofSeconds(1));
    }

    /** Lets the app run while this much time passes on the main looper's clock, then until it is idle. */
    public static void settle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppHost.settle();
    }

    /** Puts the app in the background while the answers it waits for arrive, then brings it back. */
    public static void answeredInBackground(ActivityController<?> app) {
        app.pause().stop();
        AppHost.settle();
        app.start().resume();
        settle();
    }

    /** Opens or closes a drawer without animation: the side menu (GravityCompat.START) or the right one (END). */
    public static void drawer(Activity activity, int gravity, boolean open) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (open) {
            drawer.openDrawer(gravity, false);
        } else {
            drawer.closeDrawer(gravity, false);
        }
    }

    /** Opens the right drawer on its mail tab and returns the drawer. */
    public static View mailTab(MainActivity activity) {
        drawer(activity, GravityCompat.END, true);
        View drawer = activity.findViewById(R.id.right_drawer_container);
        ((TabLayout) drawer.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        return drawer;
    }

    /** Taps the side menu entry with this title (a "NEW" tag after it is ignored) and returns the screen it opens. */
    public static <T extends Fragment> T menu(MainActivity activity, String title) {
        drawer(activity, GravityCompat.START, true);
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().trim().replaceFirst(" +NEW$", "").equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                drawer(activity, GravityCompat.START, false);
                settle();
                return screen(activity);
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The side menu's titles, one a line. */
    public static String menuTitles(MainActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append('\n');
        }
        return titles.toString();
    }

    /** The screen shown: the fragment in content_frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The view with this id on the screen shown (not in the drawers). */
    public static View view(FragmentActivity activity, int id) {
        return screen(activity).getView().findViewById(id);
    }

    /** The text the view with this id on the screen shown holds. */
    public static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Types the text into the field with this id on the screen shown. */
    public static void type(FragmentActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** The visible view showing exactly this text under root, or null; of several, the one drawn on top. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under root, or null. */
    public static <T> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, then lets the app run. */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /** Taps the text shown on the activity's window. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text shown under root as a finger does: the touch goes to its innermost clickable view, or its list row. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Presses Back, then lets the app run. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    /** The message of the dialog on screen, which the given button then closes. */
    public static String dialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog on screen");
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        String text = message == null ? "" : message.getText().toString();
        tap(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button));
        return text;
    }

    /** The message of the dialog on screen, which its "OK" (the neutral button) then closes. */
    public static String dialog() {
        return dialog(DialogInterface.BUTTON_NEUTRAL);
    }

    /** The action bar's menu. */
    public static Menu actionBar(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** Taps an item of the action bar (star, report, filter, ...). */
    public static void tapAction(Activity activity, int id) {
        actionBar(activity).performIdentifierAction(id, 0);
        settle();
    }

    /** Types the text into the action bar's search box. */
    public static void search(Activity activity, String text) {
        SearchView search = (SearchView) actionBar(activity).findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery(text, false);
        settle();
    }

    /** The tab titles of the screen shown. */
    public static List<String> tabs(FragmentActivity activity) {
        TabLayout tabs = (TabLayout) view(activity, R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The names listed on one tab of the list screen shown. */
    public static List<String> listed(FragmentActivity activity, int tab) {
        ViewPager pager = (ViewPager) view(activity, R.id.viewPager);
        Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
        StickyListHeadersAdapter adapter = ((StickyListHeadersListView) page.getView().findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Entity) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Opens the category screen with the action bar's filter, ticks the given rows (categories or
     * "Favourites"), after clearing them all if asked, and applies.
     */
    public static void filter(Activity activity, boolean clear, String... rows) {
        tapAction(activity, R.id.menu_filter);
        CategoryListActivity screen = started(activity, CategoryListActivity.class);
        if (clear) {
            screen.findViewById(R.id.clear_button).performClick();
        }
        for (String name : rows) {
            View row = find(screen.getWindow().getDecorView(), name);
            while (findView(row, CheckBox.class) == null) {
                row = (View) row.getParent();
            }
            findView(row, CheckBox.class).performClick();
        }
        screen.findViewById(R.id.apply_button).performClick();
        result(activity, screen);
    }

    /** Picks participants in the picker the app started: taps the named rows, then "Apply". */
    public static void pickParticipants(Activity activity, String... names) {
        EntityListActivity picker = started(activity, EntityListActivity.class);
        for (String name : names) {
            tap(picker, name);
        }
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        result(activity, picker);
    }

    /** Starts, as the system does, the next activity of this class the app started (others, such as permission requests, are passed over). */
    public static <T extends Activity> T started(Activity activity, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T started = Robolectric.buildActivity(type, intent).setup().get();
                AppHost.settle();
                return started;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Hands the result of an activity the app started back to the app, as the system does. */
    public static void result(Activity activity, Activity finished) {
        shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Taps the app's photo button and plays the camera app: it writes a photo into the file the app
     * named (EXTRA_OUTPUT) and returns RESULT_OK. The device's storage layout is set first (pictures
     * under external storage, as FileProvider's external-path expects), and the folders that the
     * camera helper and FileProvider keep from an earlier test in this process are forgotten.
     */
    public static void takePhoto(Activity activity, View button) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Camera.sPreFix = null;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(button);
        Intent camera;
        do {
            camera = shadowOf(activity).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/pictures/".length()));
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle();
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

    /** Logs in as a visitor from the login option screen shown: "I am a visitor", then the login tab's form. */
    public static void logIn(FragmentActivity activity, String email, String password) {
        tap(activity, "I am a visitor");
        View form = tab(screen(activity), FormLoginFragment.class).getView();
        ((TextView) form.findViewById(R.id.login_email_field)).setText(email);
        ((TextView) form.findViewById(R.id.login_password_field)).setText(password);
        tap(form.findViewById(R.id.loginButton));
    }

    /** Logs in as a visitor through the side menu's "Login" entry. */
    public static void logInFromMenu(MainActivity activity, String email, String password) {
        menu(activity, "Login");
        logIn(activity, email, password);
    }

    /** Registers an attendee as another device does (POST /attendee); the server names the person after the e-mail. */
    public static JsonObject register(String email, String password) throws IOException {
        return register(email, password, null);
    }

    /**
     * Registers an attendee whose person has this name (the e-mail when null) and these interests (category
     * ids); the answer holds the user id, pass_hash and person.
     */
    public static JsonObject register(String email, String password, String name, long... interests) throws IOException {
        String person = name == null && interests.length == 0 ? "" : ",\"person\":{\"type\":\"participant\",\"name\":\""
                + (name == null ? email : name) + "\",\"email\":\"" + email + "\",\"category\":" + Arrays.toString(interests) + "}";
        return new JsonParser().parse(call("POST", "/attendee?skip_creation=false&source=android", "{\"name\":\"" + email
                + "\",\"password\":\"" + password + "\"" + person + "}")).getAsJsonObject();
    }

    /** The id of the person of a registered account. */
    public static long personId(JsonObject account) {
        return account.getAsJsonObject("person").get("id").getAsLong();
    }

    /** Sends a request to the event's API as another device does; returns the answer's body (HTTP 200 expected). */
    public static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url() + "/api/v1_1/event/" + SLUG
                + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The object of this type the server holds for the event whose field has this value, or null. */
    public static JsonObject stored(String slug, String type, String field, String value) {
        for (JsonObject json : AppHost.server.stored(slug, type)) {
            if (json.has(field) && value.equals(json.get(field).getAsString())) {
                return json;
            }
        }
        return null;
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
