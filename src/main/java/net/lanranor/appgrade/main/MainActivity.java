/*
 * Hosts one event's screen: a drawer layout with a left navigation menu built from the event's
 * menu data, a right drawer holding a user header and two tabs, and a content frame whose screens
 * NavigationManager opens. The event slug comes from the launch intent, saved state or the
 * application, and configEvent then themes the screen and rebuilds both drawers for it. Choosing a
 * left entry only marks and stores it, and the content switch runs in onDrawerClosed. Changing
 * event sets the application's slug and starts EventContentManager; changeEvent re-runs
 * configEvent and selectFragment. Three local receivers are registered only while the activity is
 * resumed.
 */
package net.lanranor.appgrade.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.container.ContainerHomeFragment;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Onboarding;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.views.DrawerLayoutFixed;
import net.lanranor.views.PersonCircleImageView;

public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {
    /**
     * Intent extra keys. EVENT_SLUG picks the event, and MODE and LINK name a screen to open after
     * startup. IS_DEEP_LINK makes onCreate start at the app's own event and then open EVENT_SLUG
     * as a subevent.
     */
    public final static String EVENT_SLUG = "event_slug";
    public final static String MODE = "entity_name";
    public final static String LINK = "element_id";
    public static final String IS_DEEP_LINK = "isDeepLink";
    /**
     * These are the actions for the login and menu receivers registered in onResume. The config
     * receiver uses a literal action string instead.
     */
    public static final String LOGIN_BROADCAST = "login_broadcast";
    public static final String MENU_BROADCAST = "menu_broadcast";
    /**
     * These are the left menu's entries, and a menu item's order is used as the index into this
     * list by onDrawerClosed, selectHome and showLeadOnboarding.
     */
    private List<MenuApp> mMenuApps;
    /**
     * Holds the entry tapped in the left drawer while the drawer is closing. onDrawerClosed opens
     * it and clears this back to null.
     */
    private MenuItem mSelectedMenu;
    private BroadcastReceiver mMenuReceiver = new MenuBroadcastReceiver(MainActivity.this);
    private BroadcastReceiver mConfigReceiver = new ConfigBroadcastReceiver(MainActivity.this);
    private BroadcastReceiver mLoginReceiver = new LoginBroadcastReceiver(MainActivity.this);
    /**
     * Screen mode and link from a notification intent. openModeLinkPushNotification consumes them
     * and resets both to empty, so later selectFragment calls go home.
     */
    private String mNotificationMode;
    private String mNotificationLink;
    private ActionBarDrawerToggle mDrawerToggle;
    @Bind(R.id.drawer_layout) DrawerLayoutFixed mDrawerLayout;
    @Bind(R.id.left_drawer_container) NavigationView mLeftNavigationViewContainer;
    @Bind(R.id.right_drawer_container) NavigationView mRightNavigationViewContainer;
    @Bind(R.id.left_drawer) NavigationView mLeftNavigationView;
    @Bind(R.id.content_frame) FrameLayout mContentFrame;
    @Bind(R.id.back_to_home_button) NavigationMenuItemView mBackToHomeButton;
    @Bind(R.id.back_top_parent_layout) View mBackTopParentLayout;
    /**
     * The left menu item shown as checked, which is unchecked before another item takes its place.
     */
    private MenuItem mPreviousMenuItem;
    /**
     * Holds the order of the selected left entry, or -1 when none is selected. It becomes -1 after
     * configEvent or opening the profile. onBackPressed compares it with HOME, and the item
     * listener compares it with a tapped item's order.
     */
    private int mLastSelectedItemPosition;
    /**
     * The selected entry's item id, used to find it again after the menu is rebuilt.
     */
    private int mLastSelectedId;
    private View mHeaderUserProfile;
    private View mHeaderLayout;
    private TextView mHeaderSubeventName;
    private String mEventSlug;
    /**
     * When set, back presses with more than one back stack entry go to this listener instead of
     * the default handling.
     */
    protected OnBackPressedListener onBackPressedListener;
    /**
     * The menu position of the first entry, which selectHome opens and onBackPressed treats as the
     * home screen.
     */
    public final static int HOME = 0;

    /**
     * Bound to the back-to-home row, this switches to the app's own top event and subscribes to
     * its notifications.
     */
    @OnClick(R.id.back_to_home_button)
    public void backParentEventClickListener() {
        prepareToChangeEvent(AppgradeApplication.getAppEventSlug());
    }

    /**
     * Unchecks the left selection and pops down to the first back stack entry while keeping it,
     * then opens the login screen. Setting the position to -1 makes any later left tap, including
     * the first entry, count as a new choice.
     */
    public void personInfoClickListener() {
        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
            mPreviousMenuItem = null;
        }
        popStackUntilHome(false);
        NavigationManager.INSTANCE.open(this, "login", "login");
        mDrawerLayout.closeDrawers();
        mLastSelectedItemPosition = -1;
    }

    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }


    public interface OnBackPressedListener {
        public void doBack();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Only the event slug is saved. onCreate reads it back when the activity is recreated without
     * intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mEventSlug", mEventSlug);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menudrawer);
        useOverflowMenu();

        configActionBar();
        showBannerFragment();

        // Binding must follow setContentView. The header inflation and configEvent below need
        // these fields.
        ButterKnife.bind(this);
        mHeaderLayout = mLeftNavigationView.inflateHeaderView(R.layout.navigation_header);
        mHeaderSubeventName = ButterKnife.findById(mHeaderLayout, R.id.menu_subevent_name);
        // The slug is chosen from intent extras first, then saved state, then the application's
        // current slug. For example, a notification intent with EVENT_SLUG and MODE "mail" sets
        // the event and leaves mode and link for selectFragment.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A deep link always starts at the app's own event, and the linked slug is opened as a
            // subevent further down.
            if (extras.getBoolean(IS_DEEP_LINK, false))
                mEventSlug = AppgradeApplication.getAppEventSlug();
            else {
                mEventSlug = extras.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
                mNotificationMode = extras.getString(MODE, "");
                mNotificationLink = extras.getString(LINK, "");
            }
            // Replacing the intent means getIntent returns no extras from here on.
            setIntent(new Intent());
            AppgradeApplication.setCurrentEventSlug(mEventSlug);
        } else if (savedInstanceState != null) {
            mEventSlug = savedInstanceState.getString("mEventSlug",
                    AppgradeApplication.getAppEventSlug());
            AppgradeApplication.setCurrentEventSlug(mEventSlug);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
        configEvent();
        configPush();

        // A restored activity keeps the fragments it restored, so content is chosen only on a
        // fresh start.
        if (savedInstanceState == null) {
            selectFragment();
        }
        if (extras != null) {
            if (extras.getBoolean(IS_DEEP_LINK, false)) {
                Subevent subevent;
                String eventSlugSubevent = extras.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
                // The linked subevent is opened after the home or notification content selected
                // above.
                subevent = Subevent.retrieveData(eventSlugSubevent);
                NavigationManager.INSTANCE.open(this, "subevent", subevent.getId());
            }
        }
        // A restricted event is not used logged out: it starts at its login screen instead.
        if (ResourceManager.getFlag("event_restricted", AppgradeApplication.getAppEventSlug())
                && !User.isLoggedIn(AppgradeApplication.getAppEventSlug())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With login disabled, the profile action is not added and the right drawer is locked
        // shut.
        if (!ResourceManager.getFlag("event_login_disable")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_main, menu);
            MenuItem item = menu.findItem(R.id.userProfile);
            // Taps on the picture inside the action view are passed on as a selection of
            // userProfile, which onOptionsItemSelected turns into toggling the right drawer.
            item.getActionView().findViewById(R.id.drawer_header_person_picture)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.performIdentifierAction(R.id.userProfile, 0);
                        }
                    });
            RelativeLayout relativeLayout = (RelativeLayout) item.getActionView();
            PersonCircleImageView pictureView = (PersonCircleImageView) relativeLayout.findViewById(R.id.drawer_header_person_picture);
            Person person = Person.retrieveMyData(AppgradeApplication.getEventSlugWithUnifiedLogin());
            // The photo is loaded only for a logged-in user whose person record has a non-zero id.
            // Otherwise the placeholder is shown.
            if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin()) && person.getId() != 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(Placeholder.loadingPersonImage()).showImageForEmptyUri(Placeholder.emptyPersonImage()).showImageOnFail(Placeholder.emptyPersonImage()).build();
                ImageLoader.getInstance().displayImage(person.getPhoto(), pictureView, options);
            } else {
                pictureView.setPlaceholder(R.drawable.person_placeholder);
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayoutFixed.LOCK_MODE_LOCKED_CLOSED, mRightNavigationViewContainer);
        }

        return true;
    }

    /**
     * Rebuilds everything that depends on mEventSlug, and changeEvent calls it again after each
     * switch. configureRightMenuTabs must run before configureMenuPersonInfo, because it sets the
     * header view that method shows or hides.
     */
    private void configEvent() {
        mLeftNavigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());
        mLastSelectedItemPosition = -1;

        configTheme();
        configureRightMenuTabs();
        configureMenuHeaderImage();
        configureMenuPersonInfo();
        setMenuData();
        configureActionBarDrawerToggle();
        configureBackStackChangedListener();
        showIfIsSubevent();
    }

    /**
     * Subscribes for the current event and participant. prepareToChangeEvent later subscribes by
     * slug alone.
     */
    private void configPush() {
        NotificationManager.subscribe(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
    }

    /**
     * Applies the application's colours and the current subevent's name. It runs on every event
     * change and when back returns a container app to this screen's event.
     */
    public void configTheme() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
        // setStatusBarColor exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(AppgradeApplication.mainColor);
        }
        mContentFrame.setBackgroundColor(AppgradeApplication.backgroundColor);
        mLeftNavigationView.setBackgroundColor(AppgradeApplication.sideMenuColor);
        mHeaderSubeventName.setText(Subevent.retrieveData(mEventSlug).getName());
        configBackToParentButton();
    }

    private void configBackToParentButton() {
        // mutate gives this drawable its own state, so the colour filter leaves other uses of
        // menu_back untouched.
        Drawable drawable = getResources().getDrawable(R.drawable.menu_back);
        drawable.mutate().setColorFilter(AppgradeApplication.sideMenuColor, PorterDuff.Mode.SRC_ATOP);

        // Every state maps to the side menu colour, and the enabled and disabled rows between them
        // match any view state. So the title keeps one colour whether pressed, checked or
        // disabled.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor
        };

        mBackToHomeButton.setIcon(drawable);
        mBackToHomeButton.setCheckable(true);
        // A container app labels the row as going back to the parent, and other apps label it as
        // going back to the events.
        mBackToHomeButton.setTitle(ResourceManager.getString(AppgradeApplication.isAppContainer() ? R.string.button_back_to_parent : R.string.menu_back_to_events));
        mBackToHomeButton.setTextColor(new ColorStateList(states, colors));
        mBackTopParentLayout.setBackgroundColor(AppgradeApplication.sideMenuColor);
    }

    private void configActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setElevation(0);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Colours the recents entry with the main colour and uses the app name and launcher
            // icon. TaskDescription exists only from API 21 onward.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher), AppgradeApplication.mainColor);
            setTaskDescription(taskDescription);
        }
    }

    /**
     * Sets up the right drawer: the header's colour and click, then a pager with a notification
     * list tab and a mail tab. When mail is disabled for the app's event, the second tab is
     * removed, leaving one tab, so the tab bar is hidden.
     */
    protected void configureRightMenuTabs(){
        // This fragment must already be in the layout with its view created, since its view is
        // searched for the pager and the tabs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.viewPagerFragment);

        mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
        mHeaderUserProfile.setBackgroundColor(AppgradeApplication.mainColor);
        mHeaderUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personInfoClickListener();
            }
        });

        ViewPager pager = ButterKnife.findById(fragment.getView(), R.id.pages);
        TabLayout tabLayout = ButterKnife.findById(fragment.getView(), R.id.tabs);
        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab("", ListFragmentManager.INSTANCE.open("entry", "push"), ""));
        tabs.add(new Tab("", new MailFragment(), ""));

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
        tabPagerAdapter.setTabs(tabs);
        pager.setAdapter(tabPagerAdapter);
        tabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        tabLayout.setupWithViewPager(pager);
        // Icons are set while both tabs exist, so getTabAt(1) is valid even when mail is removed
        // just after.
        tabLayout.getTabAt(0).setIcon(R.drawable.icon_notification);
        tabLayout.getTabAt(1).setIcon(R.drawable.icon_mail);
        if (ResourceManager.getFlag("event_mail_disable", AppgradeApplication.getAppEventSlug())) {
            tabs.remove(1);
            tabPagerAdapter.notifyDataSetChanged();
        }
        if (tabs.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the back stack, including its first entry, and then opens either the notification
     * target or the home entry.
     */
    private void selectFragment() {
        popStackUntilHome();

        if (!TextUtils.isEmpty(mNotificationMode)) {
            openModeLinkPushNotification();
        } else {
            selectHome();
        }
    }

    /**
     * Mail opens the mail screen and then the message named by the link. Any other mode opens home
     * first and the target after it.
     */
    private void openModeLinkPushNotification() {
        if (mNotificationMode.equals("mail")) {
            NavigationManager.INSTANCE.open(this, "mail", "mail");
            NavigationManager.INSTANCE.open(this, "mail", mNotificationLink);
        } else {
            selectHome();
            NavigationManager.INSTANCE.open(this, mNotificationMode, mNotificationLink);
        }
        // Clearing both values means the notification is acted on only once.
        mNotificationMode = "";
        mNotificationLink = "";
    }

    /**
     * Without unified login, a non-empty event image string fills the right drawer's header
     * background and makes the header visible. With unified login, the gradient view is hidden
     * instead.
     */
    private void configureMenuHeaderImage() {
        if (!ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            String url = ResourceManager.getString(R.string.event_image);
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_background);
                mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
                mHeaderUserProfile.setVisibility(View.VISIBLE);
                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(Placeholder.loadingThumbnailImage())
                        .showImageOnFail(Placeholder.emptyThumbnailImage())
                        .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
            }
        } else {
            View view = ButterKnife.findById(mRightNavigationViewContainer, R.id.gradientView);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the right drawer's person row. When logged out, the picture is cleared before the
     * placeholder is set, so an earlier user's photo does not stay, and the name reads as the
     * login button text.
     */
    public void configureMenuPersonInfo() {
        TextView textView = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_name);
        PersonCircleImageView pictureView = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_picture);
        if (!ResourceManager.getFlag("event_login_disable")) {
            mHeaderUserProfile.setVisibility(View.VISIBLE);
            Person person = Person.retrieveMyData(AppgradeApplication.getEventSlugWithUnifiedLogin());
            if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin()) && person.getId() != 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(Placeholder.loadingPersonImage()).showImageForEmptyUri(Placeholder.emptyPersonImage()).showImageOnFail(Placeholder.emptyPersonImage()).build();
                ImageLoader.getInstance().displayImage(person.getPhoto(), pictureView, options);
                textView.setText(person.getName());
            } else {
                pictureView.setImageDrawable(null);
                pictureView.setPlaceholder(R.drawable.person_placeholder);
                textView.setText(ResourceManager.getString(R.string.login_open_button));
            }
        } else {
            mHeaderUserProfile.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both drawers for the same event without retheming or changing the shown content.
     */
    public void reconfigureMainMenu() {
        configureRightMenuTabs();
        configureMenuHeaderImage();
        configureMenuPersonInfo();
        setMenuData();
        // The rebuilt menu may have moved the selected entry: its position is read again, as
        // updateMenu does.
        showLastSelectedMenuItem();
    }

    /**
     * If the stored id is not in the rebuilt menu, the old item is still unchecked, but the
     * position and mPreviousMenuItem keep their earlier values.
     */
    private void showLastSelectedMenuItem() {
        MenuItem currentMenuItem = mLeftNavigationView.getMenu().findItem(mLastSelectedId);
        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
        }
        if (currentMenuItem != null) {
            currentMenuItem.setChecked(true);
            mPreviousMenuItem = currentMenuItem;
            mLastSelectedItemPosition = currentMenuItem.getOrder();
        }
    }


    /**
     * MenuApp.configMainMenu fills the left menu and returns its entries, which are kept for
     * lookups by item order.
     */
    private void setMenuData() {
        mMenuApps = MenuApp.configMainMenu(mLeftNavigationView.getMenu());
        addBackToParentButtonIfNeeded();
    }

    /**
     * In a container app, a subevent whose parent is not the app's own event gets one extra entry.
     * Its id is Integer.MAX_VALUE, which onNavigationItemSelected looks for, and its order is one
     * past the entry count, so with 5 entries it is 6. Its title is the menu_back_to_parent string
     * with %s replaced by the parent's name.
     */
    private void addBackToParentButtonIfNeeded() {
        if (AppgradeApplication.isAppContainer()) {
            String parentEventSlug = Subevent.retrieveData(mEventSlug).getEventSlug();
            if (parentEventSlug != null && !parentEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                String eventName = Subevent.retrieveData(parentEventSlug).getName();
                String backToParent = ResourceManager.getString(R.string.menu_back_to_parent);
                MenuItem backToParentItem = mLeftNavigationView.getMenu().add(Menu.NONE, Integer.MAX_VALUE, mMenuApps.size() + 1,
                        backToParent.replace("%s", eventName));
                backToParentItem.setIcon(R.drawable.menu_back);
                backToParentItem.setCheckable(true);
            }
        }
    }

    /**
     * Records the position and the id of the item at that position, then opens the mode and link.
     * position must be a valid index into the left menu.
     */
    private void selectItem(int position, String mode, String link) {
        mLastSelectedItemPosition = position;
        mLastSelectedId = mLeftNavigationView.getMenu().getItem(position).getItemId();
        NavigationManager.INSTANCE.open(this, mode, link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered here and removed in onPause, so they only get broadcasts while
        // this screen is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter(MENU_BROADCAST));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConfigReceiver, new IntentFilter("config_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_BROADCAST));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfigReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
    }

    /**
     * A container app showing its own top event uses ContainerHomeFragment as home, and no menu
     * entry is checked. Otherwise, the first entry is checked and opened at HOME, and in a
     * container app the subevent is recorded as accessed. An empty menu opens nothing.
     */
    public void selectHome() {
        if (AppgradeApplication.isAppContainer() && AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
            switchContent(ContainerHomeFragment.newInstance());
        } else if (mLeftNavigationView.getMenu().size() > 0) {
            if (mPreviousMenuItem != null) {
                mPreviousMenuItem.setChecked(false);
            }

            mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(0);
            mPreviousMenuItem.setChecked(true);
            selectItem(HOME, mMenuApps.get(0).getMode(), mMenuApps.get(0).getLink());
            if (AppgradeApplication.isAppContainer()) {
                Subevent subevent = Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug());
                BookmarkManager.saveActionAsync(subevent, "accessed", 1);
            }
        }
    }

    private void configureActionBarDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // mSelectedMenu is set only by a left selection, so closing after other drawer use
                // changes no content.
                if (mSelectedMenu != null) {
                    MenuApp menuApp = mMenuApps.get(mSelectedMenu.getOrder());
                    String mode = menuApp.getMode();
                    String link = menuApp.getLink();
                    // The first time the lead entry is opened, the flag in a preferences file
                    // named by the current slug is cleared and the entry's title becomes its info
                    // text. This happens once per event.
                    if (mode.equals("lead")) {
                        SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
                        if (sharedPreferences.getBoolean("isLeadMenuNew", true)) {
                            sharedPreferences.edit().putBoolean("isLeadMenuNew", false).apply();
                            mSelectedMenu.setTitle(menuApp.getInfo());
                        }
                    }

                    // The content switches only here, after the drawer has fully closed.
                    selectItem(mSelectedMenu.getOrder(), mode, link);
                    mSelectedMenu = null;
                }
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                KeyboardResources.hideKeyboard(MainActivity.this);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // The onboarding tour is started only when the left drawer opens.
                if (drawerView == mLeftNavigationViewContainer) {
                    showLeadOnboarding();
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // A home-container app locks every drawer shut, and other apps leave them free to open.
        if (AppgradeApplication.isHomeContainer()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayoutFixed.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayoutFixed.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The open side menu shows the lead entry's tour: the menu button, then the entry itself.
     */
    private void showLeadOnboarding() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        ArrayList<View> menuButtons = new ArrayList<>();
        // Finds the toolbar's navigation button by its content description. If nothing matches,
        // the list stays empty and no tour starts.
        toolbar.findViewsWithText(menuButtons, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ViewGroup menuView = (ViewGroup) mLeftNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            // The item order is the index into mMenuApps; the back-to-parent item lies past its end.
            int order = item instanceof NavigationMenuItemView ? ((NavigationMenuItemView) item).getItemData().getOrder() : -1;
            if (order >= 0 && order < mMenuApps.size() && mMenuApps.get(order).getMode().equals("lead") && !menuButtons.isEmpty()) {
                Onboarding.lead(this, menuButtons.get(0), item);
            }
        }
    }

    private void popStackUntilHome() {
        popStackUntilHome(true);
    }

    /**
     * true pops every entry including the first, leaving the stack empty, while false pops down to
     * the first entry and keeps it. Both pop at once, and the flag only chooses the inclusive pop.
     * An empty stack is left as it is.
     */
    private void popStackUntilHome(Boolean immediate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (immediate)
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Hide all options when a drawer is open
        if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(
                mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(
                mRightNavigationViewContainer))) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }

        // Items hidden above are not made visible again in this method.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // While the drawer icon is shown, home closes whichever drawer is open, checking the
            // left first, or else opens the left drawer. When the back arrow is shown, it acts as
            // back.
            case android.R.id.home:
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer)) {
                        mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                    } else if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
                        mDrawerLayout.closeDrawer(mRightNavigationViewContainer);
                    } else {
                        mDrawerLayout.openDrawer(mLeftNavigationViewContainer);
                    }
                } else {
                    onBackPressed();
                }
                return true;
            // Toggles the right drawer, then still passes the item to the superclass.
            case R.id.userProfile:
                if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
                    mDrawerLayout.closeDrawer(mRightNavigationViewContainer);
                } else {
                    mDrawerLayout.openDrawer(mRightNavigationViewContainer);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With either drawer open, back only closes the drawers.
        if (!mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) && !mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With one back stack entry, a non-home entry is popped and home opened. At home in
            // the app's own event, the activity finishes. At home in a subevent, the parent event
            // is loaded.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                if (mLastSelectedItemPosition != HOME) {
                    getSupportFragmentManager().popBackStackImmediate();
                    selectHome();
                } else if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                    finish();
                } else {
                    prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
                }
            } else if (onBackPressedListener != null) {
                onBackPressedListener.doBack();
            } else {
                // In a container app, if the application's slug differs from this screen's, it is
                // set back and the theme reapplied before popping. For example, this happens when
                // a subevent was set but its menu was still loading.
                if (AppgradeApplication.isAppContainer() && !mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
                    AppgradeApplication.setCurrentEventSlug(mEventSlug);
                    configTheme();
                }
                super.onBackPressed();
            }
        } else {
            mDrawerLayout.closeDrawers();
        }
        // The keyboard is hidden after every back press, whichever branch ran.
        KeyboardResources.hideKeyboard(MainActivity.this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Only marks and stores the choice; the drawer close listener opens the entry once the drawer
     * has shut.
     */
    class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            if (AppgradeApplication.isAppContainer() && menuItem.getItemId() == Integer.MAX_VALUE) {
                //Back to parent event
                Subevent subevent = Subevent.retrieveData(mEventSlug);
                String eventSlug = subevent.getEventSlug();
                prepareToChangeEvent(eventSlug);
                mDrawerLayout.closeDrawers();
                return true;
            } else if (mLastSelectedItemPosition != menuItem.getOrder()) {
                if (mPreviousMenuItem != null)
                    mPreviousMenuItem.setChecked(false);

                // Every entry backed by menu data is unchecked before the tapped one is checked.
                for (int i = 0; i < mMenuApps.size(); i++) {
                    mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(i).setChecked(false);
                }
                menuItem.setChecked(true);

                mPreviousMenuItem = menuItem;

                // The back stack is emptied now, and the new entry opens when the drawer has
                // closed.
                popStackUntilHome();
                mSelectedMenu = menuItem;
            }
            mDrawerLayout.closeDrawers();

            return true;
        }
    }

    /**
     * Hides every option while either drawer is open, using the same check as
     * onPrepareOptionsMenu.
     */
    private void hideMenu(Menu menu) {
        //Hide all options when a drawer is open
        if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(
                mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(
                mRightNavigationViewContainer))) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    private void configureBackStackChangedListener() {
        // After each back stack change, profile and form login screens get the back arrow and
        // close the left drawer. A single entry gets the drawer icon, and deeper stacks get the
        // back arrow.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof ProfileFragment || topFragment instanceof FormAuthFragment) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                } else if (manager.getBackStackEntryCount() == 1) {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                }
            }
        });
    }

    /**
     * Scans the manager's fragments from the end and returns the last non-null one, or null when
     * the list is empty or holds only nulls.
     */
    public Fragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        Fragment fragment = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            fragment = fragments.get(i);
            if (fragment != null) {
                return fragment;
            }
        }
        return fragment;
    }

    @Override
    public void exit() {
    }

    /**
     * The back-to-home row and the subevent name are shown only when this screen's event is not
     * the app's own event.
     */
    private void showIfIsSubevent() {
        int visibility = View.VISIBLE;
        if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
            visibility = View.GONE;
        }
        mBackToHomeButton.setVisibility(visibility);
        mHeaderSubeventName.setVisibility(visibility);
    }

    public String getEventSlug() {
        return mEventSlug;
    }

    /**
     * Rebuilds the left menu for the current event and checks the stored entry again by its id.
     */
    public void updateMenu() {
        setMenuData();
        showLastSelectedMenuItem();
    }

    public void updateTheme() {
        configTheme();
    }

    /**
     * Reads back the slug prepareToChangeEventWithoutNotification stored, rebuilds both drawers
     * and the theme, then resets the content. Since notification mode was cleared after first use,
     * this opens home.
     */
    public void changeEvent() {
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        configEvent();
        selectFragment();
    }

    /**
     * Records the subevent as accessed before switching to it.
     */
    public void prepareToAccessSubevent(String eventSlug) {
        BookmarkManager.saveActionAsync(Subevent.retrieveData(eventSlug), "accessed", 1);
        prepareToChangeEvent(eventSlug);
    }

    /**
     * Subscribes by slug before the switch.
     */
    public void prepareToChangeEvent(String eventSlug) {
        NotificationManager.subscribe(eventSlug);
        prepareToChangeEventWithoutNotification(eventSlug);
    }

    public void prepareToChangeEventWithoutNotification(String eventSlug) {
        // The application's slug is set first because changeEvent reads it back. If the menu is
        // already stored the switch happens at once, and otherwise only a progress dialog is shown
        // here. The content service is started for the slug in both cases.
        AppgradeApplication.setCurrentEventSlug(eventSlug);
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        if (database.hasMenuByEventSlug(eventSlug)) {
            changeEvent();
        } else {
            showProgressDialog(ResourceManager.getString(R.string.loading_message));
        }

        Intent intent = new Intent(this, EventContentManager.class);
        intent.putExtra(EVENT_SLUG, eventSlug);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Dropping the listener releases this activity's reference to it before destruction
        // completes.
        onBackPressedListener = null;
        super.onDestroy();
    }
}
