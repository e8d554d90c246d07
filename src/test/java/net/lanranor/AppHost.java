package net.lanranor;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.database.AppgradeDatabase;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import eventserver.EventServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, for the launcher and the tests: a fresh event server the
 * app is pointed at, the services the app starts run as a device runs them, the main looper let run
 * until the app is idle, and the visible screen read back as text or a picture.
 */
public final class AppHost {

    /**
     * Only one server exists at a time. startServer stops the previous one before starting
     * another.
     */
    public static EventServer server;

    private AppHost() {
    }

    /** Starts a fresh event-server replacement and points the app at it ("ralf.server"). */
    public static EventServer startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = EventServer.startWithSampleEvent(new File(System.getProperty("user.dir")));
        // The property is set before the database is reset, so a run started after this call sees
        // the new URL.
        System.setProperty("ralf.server", server.url());
        resetDatabase();
        return server;
    }

    /**
     * The app's database, the support library's LocalBroadcastManager (with the receivers of earlier
     * runs' activities) and Butter Knife's click switch live in static fields: each run of the
     * application starts with its own.
     */
    private static void resetDatabase() {
        try {
            Field database = AppgradeDatabase.class.getDeclaredField("sDatabase");
            database.setAccessible(true);
            // Clearing these fields leaves no instance from an earlier run in them.
            database.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            // A Butter Knife click sets this flag to false until a posted task sets it back. A run
            // that ended in between would otherwise ignore every click in the next run.
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the run at once instead of leaking state into the
            // next one.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity the way the device's launcher does. */
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        return AppHost.<T>launchController().get();
    }

    /** Starts the launcher activity as launch() does; its controller pauses, stops and resumes it as the device does. */
    public static <T extends Activity> ActivityController<T> launchController() throws ClassNotFoundException {
        // The package restriction keeps launchers of other packages out. The manifest must declare
        // a launcher activity in the app's package, or info is null.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<T> launcher = (Class<T>) Class.forName(info.activityInfo.name);
        // The intent carries the launcher component, as one started from a device launcher does.
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(launcher, main.setClassName(info.activityInfo.packageName,
                info.activityInfo.name)).setup();
        settle();
        return controller;
    }

    /** Runs every service the app has started since the last call, each on its own intent. */
    public static boolean runServices() {
        boolean ran = false;
        Intent intent;
        // Each call removes one started intent. Services started while an earlier one runs are
        // picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Services are created but never started or destroyed here.
                Object service = Robolectric.buildService((Class) type, intent).create().get();
                if (service instanceof IntentService) {
                    // onStartCommand is never called, so an IntentService's work runs here
                    // directly, on the calling thread and one intent at a time.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ran = true;
        }
        // True whenever any intent was handled; settle treats that as busy.
        return ran;
    }

    /** Lets the app run (its services, main looper and network calls) until it has been idle for a while. */
    public static void settle() {
        // Each quiet pass waits 20 ms. The method returns once more than 600 ms have passed since
        // the last busy pass, or after 30 s even if the app is still busy.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Services run first, so the main-looper work they post runs in the same pass.
            boolean busy = runServices();
            // isIdle is read before idle(), because idle() empties the queue and would hide
            // pending work.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= server != null && server.busy();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, whether or not the app is idle.
                return;
            }
        }
    }

    /** The text of every visible text view on the activity's window, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are text views too and are included. Views with empty text add no
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * A fragment swapped out with a transition stays among its container's disappearing views until
     * its animation ends; under Robolectric the animation is cleared without that end, so the old
     * screen would be drawn over the new one. The device drops such views: so does the host.
     */
    private static void dropEndedViews(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        try {
            Field field = ViewGroup.class.getDeclaredField("mDisappearingChildren");
            field.setAccessible(true);
            List<?> disappearing = (List<?>) field.get(view);
            if (disappearing != null) {
                // Views whose animation is still set are kept; only ones whose animation has ended
                // are dropped.
                disappearing.removeIf(child -> ((View) child).getAnimation() == null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            dropEndedViews(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ended views are dropped before drawing, or the old screen is painted over the new one.
        dropEndedViews(root);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
