package net.lanranor.appgrade.company;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Entity;
import net.lanranor.util.TabPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the user does on the exhibition screens (companies, products, floorplan): side menu, tabs,
 * search box, category screen, and taps on the row that shows a text.
 */
public final class ExhibitionHost {

    private ExhibitionHost() {
    }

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

    public static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static Menu actionMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The visible view showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows the text: a list row through its list, anything else through its click listener or check box. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        AppHost.settle();
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The tab titles of the list screen shown. */
    public static List<String> tabs(MainActivity activity) {
        TabLayout tabs = (TabLayout) content(activity).getView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The names listed in one tab of the list screen shown. */
    public static List<String> listed(MainActivity activity, int tab) {
        ViewPager pager = (ViewPager) content(activity).getView().findViewById(R.id.viewPager);
        Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
        StickyListHeadersAdapter adapter = ((StickyListHeadersListView) page.getView().findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Entity) adapter.getItem(i)).getName());
        }
        return names;
    }

    public static void search(MainActivity activity, String text) {
        SearchView search = (SearchView) actionMenu(activity).findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery(text, false);
        AppHost.settle();
    }

    /**
     * Opens the category screen from the filter button, ticks the given rows (categories or
     * "Favourites"), after clearing them all if asked, and applies.
     */
    public static CategoryListActivity filter(MainActivity activity, boolean clear, String... rows) {
        actionMenu(activity).performIdentifierAction(R.id.menu_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class, started.intent).setup().get();
        if (clear) {
            screen.findViewById(R.id.clear_button).performClick();
        }
        for (String row : rows) {
            View view = find(screen.getWindow().getDecorView(), row);
            while (!(view instanceof ViewGroup) || firstCheckBox((ViewGroup) view) == null) {
                view = (View) view.getParent();
            }
            firstCheckBox((ViewGroup) view).performClick();
        }
        screen.findViewById(R.id.apply_button).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        AppHost.settle();
        return screen;
    }

    private static CheckBox firstCheckBox(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                return (CheckBox) child;
            }
            if (child instanceof ViewGroup && firstCheckBox((ViewGroup) child) != null) {
                return firstCheckBox((ViewGroup) child);
            }
        }
        return null;
    }
}
