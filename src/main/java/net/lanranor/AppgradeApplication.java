package net.lanranor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

import java.util.List;

import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationOpened;
import net.lanranor.util.LogoutBannedUserManager;
import net.lanranor.util.LogoutPeriodicTimeManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SharedPreferencesTags;

/**
 * Holds the process-wide state: the application context, the app and current event slugs, the
 * theme colours of the current event and the analytics tracker.
 */
public class AppgradeApplication extends Application {

    /**
     * These are 0 until reconfigure() first runs. They are read again on every
     * setCurrentEventSlug.
     */
    public static int mainColor;
    public static int listSectionColor;
    public static int sideMenuColor;
    public static int backgroundColor;
    public static int buttonColor;
    public static int pressedColor;
    public static int disabledColor;

    /**
     * Set in onCreate; every static getter that reads it fails with a NullPointerException if
     * called before the Application is created.
     */
    private static Context sContext;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, because the static getters below, and reconfigure(), read
        // it.
        sContext = getApplicationContext();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        registerActivityLifecycleCallbacks(new LogoutBannedUserManager());
        registerActivityLifecycleCallbacks(new LogoutPeriodicTimeManager());

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpened())
                .init();

        // getTracker() returns null until this line has run.
        sTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));

        // Fills the theme colours before the service starts and before any activity can read them.
        reconfigure();

        // Seeds the database from res/raw on the first run, then starts the first sync.
        startService(new Intent(this, AppContentManager.class));
    }

    public static Context getContext() {
        return sContext;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public static String getAppEventSlug() {
        return sContext.getString(R.string.migrate_event_slug);
    }

    /**
     * The slug survives restarts, so the app reopens on the event that was shown last.
     */
    public static String getCurrentEventSlug() {
        // With no stored slug, the app's own event is the current one.
        return getPreferences().getString(SharedPreferencesTags.CURRENT_EVENT_SLUG, getAppEventSlug());
    }

    /**
     * The theme colours follow the event, so they are read again for the new one.
     */
    public static void setCurrentEventSlug(String eventSlug) {
        // commit() writes before returning, so the reconfigure() below and later reads see the new
        // slug.
        getPreferences().edit().putString(SharedPreferencesTags.CURRENT_EVENT_SLUG, eventSlug).commit();
        reconfigure();
    }

    /**
     * With unified login the app event holds the user's session for every subevent.
     */
    public static String getEventSlugWithUnifiedLogin() {
        return isUnifiedLogin() ? getAppEventSlug() : getCurrentEventSlug();
    }

    public static boolean isUnifiedLogin() {
        // The flag is always read from the app event, never from the current subevent.
        return ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug());
    }

    public static boolean isLoggedInAndIsUnifiedLogin() {
        return isUnifiedLogin() && User.isLoggedIn(getAppEventSlug());
    }

    public static boolean isAppContainer() {
        // Any non-empty event_container value makes the app a container.
        return !TextUtils.isEmpty(ResourceManager.getString("event_container", getAppEventSlug()));
    }

    /**
     * A container shows its own home screen while its own event is the current one.
     */
    public static boolean isHomeContainer() {
        return isAppContainer() && getAppEventSlug().equals(getCurrentEventSlug());
    }

    /**
     * The about step of the registration is skipped only when all its fields are hidden.
     */
    public static boolean hasAboutFields(String eventSlug) {
        // The step stays when any one of the four fields is visible. Hiding phone, info and
        // company_name still shows it for job_title.
        List<String> hiddenFields = ResourceManager.getConfigList("login_register_hidden_fields", eventSlug);
        return !(hiddenFields.contains("phone") && hiddenFields.contains("info")
                && hiddenFields.contains("company_name") && hiddenFields.contains("job_title"));
    }

    public static boolean hasInterestsFields(String eventSlug) {
        return AppgradeDatabase.getInstance().hasLoginOptionCategories(eventSlug);
    }

    /**
     * Reads the theme colours of the current event; config values override the bundled colours.
     */
    public static void reconfigure() {
        mainColor = ResourceManager.getColor(R.color.main_bar_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        sideMenuColor = ResourceManager.getColor(R.color.side_menu_color);
        backgroundColor = ResourceManager.getColor(R.color.background_color);
        buttonColor = ResourceManager.getColor(R.color.button_color);
        pressedColor = ResourceManager.getColor(R.color.pressed_color);
        disabledColor = ResourceManager.getColor(R.color.disabled_color);
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(SharedPreferencesTags.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }
}
