package net.lanranor.notification.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanranor.AppgradeApplication;

/**
 * Custom data of a push: mode and link of the screen it opens, the event slug it belongs to, the
 * entry id, the parent id and, in dependency, the ids per entity that must be fetched again.
 */
public class NotificationAdditionalData {

    private String mode;
    private String link;
    private String slug;
    private long id;
    private long parent;
    private HashMap<String, List<Long>> dependency = new HashMap<>();

    /**
     * A push without data, or without a slug, belongs to the app's own event.
     */
    public static NotificationAdditionalData get(JSONObject additionalData) {
        NotificationAdditionalData data = new NotificationAdditionalData();
        // This is set before parsing so that optString can fall back to it when the push carries
        // no slug.
        data.slug = AppgradeApplication.getAppEventSlug();
        if (additionalData != null) {
            // mode and link default to "" rather than null, so callers can compare them without a
            // null check.
            data.mode = additionalData.optString("mode", "");
            data.link = additionalData.optString("link", "");
            data.slug = additionalData.optString("slug", data.slug);
            // optLong gives 0 when id or parent is missing or not a number.
            data.id = additionalData.optLong("id");
            data.parent = additionalData.optLong("parent");

            JSONObject dependency = additionalData.optJSONObject("dependency");
            if (dependency != null) {
                Iterator<String> keys = dependency.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A key whose value is not an array still gets an entry, with an empty list.
                    JSONArray ids = dependency.optJSONArray(key);
                    List<Long> idList = new ArrayList<>();
                    if (ids != null) {
                        for (int i = 0; i < ids.length(); i++) {
                            // Items that are not numbers become 0 instead of failing the whole
                            // push.
                            idList.add(ids.optLong(i));
                        }
                    }
                    data.dependency.put(key, idList);
                }
            }
        }
        return data;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getSlug() {
        return slug;
    }

    public long getId() {
        return id;
    }

    public long getParent() {
        return parent;
    }

    /**
     * The map itself is returned, never a copy, so caller changes show here; it is never null.
     */
    public HashMap<String, List<Long>> getDependency() {
        return dependency;
    }
}
