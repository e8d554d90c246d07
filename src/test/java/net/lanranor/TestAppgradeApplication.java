package net.lanranor;

import android.Manifest;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application Robolectric runs for every test (it picks Test + the manifest's application class
 * by name), set up as a device would be: a device grants the manifest's normal permissions at install,
 * Robolectric does not, and analytics checks INTERNET and ACCESS_NETWORK_STATE when the application
 * starts. There are no Google Play services here: analytics' bind to their service fails, as on a
 * device without them. A device starts each library once per process, and every test's application is
 * a new process: the state the push and analytics libraries keep in static fields (their instance,
 * database, tracked activity and tags) would otherwise still belong to an earlier test's application.
 */
public class TestAppgradeApplication extends AppgradeApplication {

    @Override
    public void onCreate() {
        // Granted before super.onCreate(), because analytics checks them as the application
        // starts.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The bind to the Play services analytics service fails, as on a device without them.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.analytics.service.START");
        // Every static is reset before super.onCreate(), so the libraries start afresh for this
        // test's application.
        reset("com.google.android.gms.analytics.internal.zzf", "zzQn", null);
        reset("com.onesignal.OneSignal", "initDone", false);
        reset("com.onesignal.OneSignalDbHelper", "sInstance", null);
        reset("com.onesignal.ActivityLifecycleHandler", "curActivity", null);
        reset("com.onesignal.OneSignalStateSynchronizer", "currentUserState", null);
        reset("com.onesignal.OneSignalStateSynchronizer", "toSyncUserState", null);
        super.onCreate();
    }

    /**
     * A class or field that is not found stops the run with IllegalStateException, so a renamed
     * field shows at once.
     */
    private static void reset(String type, String name, Object value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
