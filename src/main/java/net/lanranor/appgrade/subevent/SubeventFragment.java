/*
 * Hosts a single "all" tab whose content is chosen once in onAttach: a
 * ContainerSubeventListFragment when AppgradeApplication.isHomeContainer() is true, otherwise a
 * SubeventListFragment built from this fragment's own arguments. Search and filter changes are
 * logged to Analytics, then pushed into whichever child exists and is visible, and that child is
 * reloaded. The options menu's SearchView hides the activity's header image while it is open and
 * shows it again on close. onCreateOptionsMenu must run before expandSearchActionView, which reads
 * the stored menu.
 */
package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.container.ContainerSubeventListFragment;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class SubeventFragment extends EntityListFragment {

    /**
     * Only one of these two is assigned, depending on the home-container check in onAttach; the
     * other stays null, which applySearch and applyFilter guard against.
     */
    private SubeventListFragment mEventListFragment;
    private ContainerSubeventListFragment mContainerEventListFragment;

    /**
     * Menu reference for ActionBar configuration
     */
    private Menu mMenu;

    /**
     * Stores the arguments under SubeventListFragment's keys, so onAttach can read them back and
     * hand them unchanged to the child list.
     */
    public static SubeventFragment newInstance(String type, int opt, boolean pastEvents, boolean headerFooter, String eventSlug) {
        SubeventFragment fragment = new SubeventFragment();
        Bundle args = new Bundle();
        args.putString(SubeventListFragment.TYPE, type);
        args.putInt(SubeventListFragment.OPT, opt);
        args.putBoolean(SubeventListFragment.PAST_EVENTS, pastEvents);
        args.putBoolean(SubeventListFragment.HEADER_FOOTER, headerFooter);
        args.putString(SubeventListFragment.EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defaults to OPT_ALL, so the end-time filter applies; upcoming subevents only; header and
     * footer shown; scoped to the current event slug.
     */
    public static SubeventFragment newInstance(String type) {
        return newInstance(type, SubeventListFragment.OPT_ALL, false, true, AppgradeApplication.getCurrentEventSlug());
    }

    public SubeventFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mEntityName = "subevent";
        mEntityType = getArguments().getString(SubeventListFragment.TYPE);
        int opt = getArguments().getInt(SubeventListFragment.OPT);
        boolean pastEvents = getArguments().getBoolean(SubeventListFragment.PAST_EVENTS);
        boolean headerFooter = getArguments().getBoolean(SubeventListFragment.HEADER_FOOTER);
        String eventSlug = getArguments().getString(SubeventListFragment.EVENT_SLUG);
        ArrayList<Tab> tabs = new ArrayList<>();

        // In home-container mode the container list is created without arguments, so type, opt,
        // pastEvents, headerFooter and eventSlug go unused.
        if (AppgradeApplication.isHomeContainer()) {
            mContainerEventListFragment = ContainerSubeventListFragment.newInstance();
            tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mContainerEventListFragment,
                    mScreenName + " List"));
        } else {
            mEventListFragment = SubeventListFragment.newInstance(mEntityType, opt, pastEvents, headerFooter, eventSlug);
            tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mEventListFragment, mScreenName + " List"));
        }

        setTabs(tabs);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In home-container mode the search box opens already expanded; mMenu is stored first
        // because expandSearchActionView reads it.
        super.onCreateOptionsMenu(menu, inflater);

        mMenu = menu;
        configureSubeventSearch(menu);

        if (AppgradeApplication.isHomeContainer()) {
            expandSearchActionView();
        }
    }

    private void configureSubeventSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewById returns null when the activity's layout has no view with this id,
                // hence the check.
                View imageView = getActivity().findViewById(R.id.header_image_view);

                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                View imageView = getActivity().findViewById(R.id.header_image_view);

                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }

                // Returning false lets SearchView carry on with its default close handling after
                // the image is restored.
                return false;
            }
        });
    }

    /**
     * Must not run before onCreateOptionsMenu has stored mMenu. setIconified(false) opens the
     * search field.
     */
    public void expandSearchActionView() {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mMenu.findItem(R.id.menu_search));
        searchView.setIconified(false);
    }

    /**
     * Read by SubeventListFragment.onCreateView, so a recreated child list starts with the
     * parent's current search.
     */
    public String getSearch() {
        return mSearch;
    }

    /**
     * A child that is not visible is skipped. SubeventListFragment still picks up the search
     * through getSearch when its view is next created.
     */
    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);
        if (AppgradeApplication.isHomeContainer()) {
            if (mContainerEventListFragment != null && mContainerEventListFragment.isVisible()) {
                mContainerEventListFragment.setSearch(mSearch);
                mContainerEventListFragment.update();
            }
        } else {
            if (mEventListFragment != null && mEventListFragment.isVisible()) {
                mEventListFragment.setSearch(mSearch);
                mEventListFragment.update();
            }
        }
    }

    /**
     * Category filters reach only SubeventListFragment; in home-container mode only the analytics
     * event is sent.
     */
    @Override
    protected void applyFilter() {
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);

        if (!AppgradeApplication.isHomeContainer()) {
            if (mEventListFragment != null && mEventListFragment.isVisible()) {
                mEventListFragment.setCategoryIds(mFilterCategoryIds);
                mEventListFragment.update();
            }
        }
    }
}
