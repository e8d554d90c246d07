package net.lanranor;

import android.app.Activity;

import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app as a device does (the manifest's launcher activity)
 * against the event-server replacement, optionally opens a menu mode and link as the side menu does
 * (-Dmode=... -Dlink=...), then prints the visible screen's text and writes a screenshot (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The server is started before the launch, so the app's first requests go to it.
        AppHost.startServer();
        Activity activity = AppHost.launch();
        String mode = System.getProperty("mode");
        // Without -Dmode, or when the launcher activity is not a BaseActivity, the screen is
        // printed as launched.
        if (mode != null && activity instanceof BaseActivity) {
            // Without -Dlink the link is the mode itself.
            NavigationManager.INSTANCE.open((BaseActivity) activity, mode, System.getProperty("link", mode));
            AppHost.settle();
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.println(AppHost.screenText(activity));
        // -Dscreen overrides the screenshot path.
        File screen = new File(System.getProperty("screen", "target/screen.png"));
        AppHost.screenshot(activity, screen);
        System.out.println("=== screenshot: " + screen + " ===");
    }
}
