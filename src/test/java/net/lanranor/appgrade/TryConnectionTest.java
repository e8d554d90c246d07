/*
 * Checks that a menu target needing the network first shows the offline screen, and opens that
 * target only once the connection is back. The test edits one stored menu entry on the event
 * server and launches the app. It then turns Robolectric's active network off and on through the
 * ConnectivityManager shadow while pressing the retry button. Finally it compares the back stack
 * depth, so a retry swaps the screen rather than stacking a new one.
 */
package net.lanranor.appgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TryConnectionTest {

    @Test
    public void offlineScreenOpensItsTargetOnceTheConnectionIsBack() throws Exception {
        AppHost.startServer();
        // an image floorplan without its image needs the connection
        for (JsonObject menu : AppHost.server.stored("demo-event", "menu")) {
            if (menu.get("id").getAsLong() == 9) {
                menu.addProperty("link", "floorplan_image");
                AppHost.server.put("demo-event", "menu", menu);
            }
        }
        MainActivity activity = AppHost.launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later; it may be null, and the restore below
        // then builds a connected Wi-Fi network instead.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        NavigationManager.INSTANCE.open(activity, "floorplan", "floorplan_image");
        AppHost.settle();
        assertTrue(top(activity) instanceof TryConnectionFragment);
        assertTrue(AppHost.screenText(activity).contains("No internet connection."));
        // Depth of the back stack with the offline screen on top; after a successful retry it must
        // be unchanged.
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();

        activity.findViewById(R.id.button_try_connection).performClick();
        AppHost.settle();
        assertTrue(top(activity) instanceof TryConnectionFragment);

        shadowOf(connectivity).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.button_try_connection).performClick();
        AppHost.settle();
        assertTrue(top(activity) instanceof WebViewFragment);
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
