package net.lanranor.appgrade.note;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.Camera;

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
import java.util.Map;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user's steps shared by the note and lead tests: the side menu, the login screen, taps by text,
 * and the calls another device of the same user makes to the event server.
 */
public final class UserSteps {

    public static final String SLUG = "demo-event";

    private UserSteps() {
    }

    /** Registers an attendee as another device does (POST /attendee); the answer holds the user id and person. */
    public static JsonObject register(String email, String password) throws IOException {
        String body = "{\"name\":\"" + email + "\",\"password\":\"" + password + "\"}";
        return new JsonParser().parse(call("POST", "/attendee?skip_creation=false", body)).getAsJsonObject();
    }

    /** Sends a request to the event's API on the server and returns the answer's body. */
    public static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url() + "/api/v1_1/event/"
                + SLUG + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The objects of a type the server holds, found by a field's value. */
    public static JsonObject stored(String type, String field, String value) {
        for (JsonObject json : AppHost.server.stored(SLUG, type)) {
            if (json.has(field) && value.equals(json.get(field).getAsString())) {
                return json;
            }
        }
        return null;
    }

    /** Logs in as a visitor through the side menu's login screen. */
    public static void logIn(MainActivity activity, String email, String password) {
        menu(activity, "Login");
        tap(activity.findViewById(R.id.login_button_visitor));
        FormLoginFragment login = null;
        for (Fragment page : screen(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof FormLoginFragment) {
                login = (FormLoginFragment) page;
            }
        }
        ((EditText) login.getView().findViewById(R.id.login_email_field)).setText(email);
        ((EditText) login.getView().findViewById(R.id.login_password_field)).setText(password);
        tap(login.getView().findViewById(R.id.loginButton));
    }

    /** Taps the side menu entry with this title (a "NEW" tag after it is ignored; the drawer closes without animation). */
    public static void menu(MainActivity activity, String title) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (item.getTitle().toString().trim().replaceFirst(" +NEW$", "").equals(title)) {
                navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    /** Taps the shown view with exactly this text; the touch goes to it, its nearest clickable parent or its list row. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppHost.settle();
                return;
            }
            view = (View) view.getParent();
        }
        tap(view);
    }

    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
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

    /** The last activity of this class the app started (permission requests and others are passed over). */
    public static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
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

    /** Hands the result of the activity it started last back to the app, as the system does. */
    public static void result(Activity activity, Intent started, Activity finished) {
        shadowOf(activity).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.settle();
    }
}
