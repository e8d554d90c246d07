/*
 * Chooses the fragment that shows the floorplan: an interactive type with stands gets the
 * interactive floorplan with the given places, and every other case gets a web view or a retry
 * screen. A web view shows either the floorplan image URL or the configured empty-floorplan page.
 * The retry screen is shown only when there is no image URL and no connection.
 */
package net.lanranor.appgrade.floorplan;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

public class FloorplanManager {

    public static Fragment showFloorplan(ArrayList<Place> places) {
        // An empty list is turned into null, so the interactive fragment sees null for both "no
        // list" and "empty list".
        if (places != null && places.size() == 0) places = null;
        String type = Floorplan.retrieveFloorplanType();
        String title = ResourceManager.getTitle(type);
        String url = ResourceManager.getString(R.string.floorplan_empty_html);
        if (type.equals("floorplan_interactive")) {
            // An interactive type with no stands falls back to the empty-floorplan page rather
            // than an empty interactive view.
            if (Floorplan.hasStands()) return FloorplanFragment.newInstance(places);
            else return WebViewFragment.newInstance(url, title, false, false, "url", "Floorplan");
        }
        else {
            String imageUrl = Floorplan.retrieveFloorplanImageUrl();
            // Without an image URL, a connected device gets the empty page, while an offline one
            // gets a retry screen keyed to the floorplan image. A non-empty URL is loaded with the
            // third flag set to true, unlike the empty-page cases.
            if (TextUtils.isEmpty(imageUrl))
                if (Reachability.isConnected()) return WebViewFragment.newInstance(url, title, false, false, "url", "Floorplan");
                else return TryConnectionFragment.newInstance(title, "floorplan", "floorplan_image");
            else return WebViewFragment.newInstance(imageUrl, title, true, false, "url", "Floorplan");
        }
    }

}
