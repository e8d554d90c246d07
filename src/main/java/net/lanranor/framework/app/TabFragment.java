/*
 * Shows a list of Tab models as swipeable pages under a tab strip, or falls back to an empty view
 * when the list is empty. setTabs must be called before onCreateView. onCreateView inflates the
 * layout, binds the views, then either configures the pager or calls showEmptyView, and then sets
 * up the action bar. Subclasses supply the layout, the empty view and the floating-button action
 * through protected hooks. They also set mEntityType and mEntityName, which feed the title and
 * page tracking.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.CustomViewPager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.util.ViewPagerFragment;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;

public class TabFragment extends ContentFragment {
    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;

    @Bind(R.id.viewPager)
    protected CustomViewPager mViewPager;

    @Bind(R.id.empty_layout)
    protected LinearLayout mEmptyLayout;

    @Bind(R.id.empty_title)
    protected ColoredTextView mEmptyTitle;

    @Bind(R.id.empty_description)
    protected TextView mEmptyDescription;

    @Bind(R.id.empty_image)
    protected ColoredImageView mEmptyImage;

    @Bind(R.id.tab_floating_button)
    protected FloatingActionButton mFloatingButton;

    protected String mEntityName = "";
    /**
     * Must be non-empty by the time onCreateView runs, because its first character is read to
     * build mScreenName.
     */
    protected String mEntityType = "";
    protected String mScreenName = "";
    /**
     * Passed to the pager in configureTabs; a subclass must set it before onCreateView for it to
     * take effect.
     */
    protected boolean mPagingEnabled = true;

    /**
     * Stays null until setTabs is called, and onCreateView reads its size without a null check.
     */
    private List<Tab> mTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        ButterKnife.bind(this, view);

        // An empty list skips all pager setup, so the empty layout is left as the layout declares
        // it and no page is tracked.
        if (mTabs.size() != 0) {
            configureTabs();
        } else {
            showEmptyView();
        }

        // Runs whether or not there are tabs.
        configActionBar();

        // Capitalises only the first letter, so "session" becomes "Session".
        mScreenName = Character.toUpperCase(mEntityType.charAt(0)) + mEntityType.substring(1);

        return view;
    }

    /**
     * A subclass may return another layout, but it must still contain all seven ids the view
     * binder requires.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_pager, container, false);
    }

    protected void configActionBar() {
        // A fragment nested inside a ViewPagerFragment leaves the options menu and action bar
        // alone.
        if (!(getParentFragment() instanceof ViewPagerFragment)) {
            setHasOptionsMenu(true);
            getBaseActivity().setBannerBehavior(0);
            getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
        }
    }

    protected void configActionButton() {
    }

    private void configureTabs() {
        mEmptyLayout.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(mPagingEnabled);
        // The child fragment manager makes the page fragments owned by this fragment rather than
        // by the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTabs(getTabs());
        mViewPager.setAdapter(adapter);
        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // Set up the tabs again once the layout has been posted
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });

        // With a single tab the strip is hidden; zero cannot reach here because onCreateView
        // routes an empty list to showEmptyView.
        if (mTabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        // Use scrollable tabs when there are more than two
        if (mTabs.size() > 2) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Handle Tracking events for tab changes
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page is tracked, and the options menu is rebuilt so it can
                // differ per page.
                trackTab(position);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first page is tracked here because the listener above reports only later selection
        // changes.
        trackTab(0);
    }

    /**
     * Tabs whose track name is null are skipped; the lookup goes through getTabs, so a subclass
     * overriding it changes what is tracked.
     */
    private void trackTab(int position) {
        if (getTabs().get(position).getTrackName() != null) {
            trackPage(getTabs().get(position).getTrackName(), mEntityName, mEntityType);
        }
    }

    /**
     * Delegates to clickFloatingButton, which does nothing unless a subclass overrides it.
     */
    @OnClick(R.id.tab_floating_button)
    public void openFloatingButton() {
        clickFloatingButton();
    }

    protected void clickFloatingButton() {
    }

    public List<Tab> getTabs() {
        return mTabs;
    }

    public void setTabs(List<Tab> tabs) {
        mTabs = tabs;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any open soft keyboard when the fragment leaves the foreground.
        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    /**
     * Called in place of configureTabs when the tab list is empty.
     */
    protected void showEmptyView() {
        // meant to be overridden
    }
}
