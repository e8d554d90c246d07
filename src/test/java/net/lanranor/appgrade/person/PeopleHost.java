package net.lanranor.appgrade.person;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the people, favourites, feedback and report tests do as a user: the side menu, taps on what
 * the screen shows, the action bar, and logging in.
 */
public final class PeopleHost {

    private PeopleHost() {
    }

    /** Lets the app run, its animations and frames included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
    }

    /** Picks a side-menu entry by its title, as the user does (drawer opened and closed). */
    public static Fragment openMenu(MainActivity activity, String title) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
        return content(activity);
    }

    public static boolean inMenu(MainActivity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }

    public static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void click(MainActivity activity, String text) {
        clickIn(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible text: a list row through its list, anything else through its clickable ancestor. */
    public static void clickIn(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not on screen: " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = parent;
        }
        view.performClick();
        settle();
    }

    /** The visible view showing the text (any case); of several, the one drawn on top. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MenuItem action(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /** Taps an action of the action bar (star, report, ...). */
    public static void tapAction(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Registers an attendee on the server (as the register form does), then logs in on the app's login form. */
    public static void login(MainActivity activity, String name) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(AppHost.server.url()
                + "/api/v1_1/event/demo-event/attendee?skip_creation=false").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"name\":\"" + name + "\",\"password\":\"secret\"}").getBytes(StandardCharsets.UTF_8));
        }
        post.getResponseCode();
        activity.switchContent(new FormLoginFragment());
        settle();
        ((EditText) activity.findViewById(R.id.login_email_field)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password_field)).setText("secret");
        activity.findViewById(R.id.loginButton).performClick();
        settle();
    }
}
