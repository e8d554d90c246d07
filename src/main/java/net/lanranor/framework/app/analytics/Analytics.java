/*
 * Sends Google Analytics event hits and screen-view hits through the application's shared tracker.
 * Every hit carries the current event slug in custom dimension 1. Every method except the
 * three-argument sendEvent also adds the entity type, the entity id or value as a string, and the
 * language resource in dimensions 2 to 4. In every method except that sendEvent, one check sets
 * the label. When the event_container string resource looked up for the app event slug is
 * non-empty, the label becomes entityType:id. Otherwise it is the method's own label argument or
 * action.
 */
package net.lanranor.framework.app.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

@SuppressWarnings("WeakerAccess")
public class Analytics {

    /**
     * Convenience method for sending a basic event
     *
     * @param category category of the event
     * @param action   action of the event
     * @param name     label of the event
     */
    public static void sendEvent(String category, String action, String name) {
        // The basic form sets only dimension 1 and uses the label exactly as given, with no
        // event_container check.
        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(name)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .build());
    }

    /**
     * The action is "Liked" or "Unliked", and that same word is the default label; for entity type
     * "speaker" and id 42 under a non-empty container the label becomes "speaker:42".
     */
    public static void sendLikeEvent(String category, String entityType, long entityId, boolean like) {
        String action = like ? "Liked" : "Unliked";
        String label = action;
        // The resource is read again on every call, so a change to it applies to the next hit.
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * Same hit shape as sendLikeEvent, with the action "Favorited" or "Unfavorited".
     */
    public static void sendFavoriteEvent(String category, String entityType, long entityId, boolean favorite) {
        String action = favorite ? "Favorited" : "Unfavorited";
        String label = action;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * Same hit shape as sendLikeEvent, with the action "Visited" or "Unvisited".
     */
    public static void sendVisitEvent(String category, String entityType, long entityId, boolean visit) {
        String action = visit ? "Visited" : "Unvisited";
        String label = action;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The action is always "Data", and the default label is the post type rather than the action.
     */
    public static void sendOpenDataEvent(String category, String postType, String entityType, long entityId) {
        String action = "Data";
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The action is always "Click", and the default label is the post type.
     */
    public static void sendClickEvent(String category, String postType, String entityType, long entityId) {
        String action = "Click";
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * Told apart from the three-argument sendEvent by its argument count; the caller supplies the
     * action, and the entity value is a string rather than a numeric id.
     */
    public static void sendEvent(String category, String action, String postType, String entityType, String entityValue) {
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityValue;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityValue))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The action is always "Shared", and the default label is the post type.
     */
    public static void sendShareEvent(String category, String postType, String entityType, long entityId) {
        String action = "Shared";
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The action is always "Filter", and the sort option is the default label.
     */
    public static void sendFilterEvent(String category, String sortOption, String entityType, String entityValue) {
        String action = "Filter";
        String label = sortOption;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityValue;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityValue))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The action is always "Search", and the ajaxResultsOption argument is the default label.
     */
    public static void sendSearchEvent(String category, String ajaxResultsOption, String entityType, String entityValue) {
        String action = "Search";
        String label = ajaxResultsOption;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityValue;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityValue))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The category is always "Push", and the caller's first argument becomes the action rather
     * than the label.
     */
    public static void sendPushEvent(String ajaxResultsOption, String postType, String entityType, String entityValue) {
        String category = "Push";
        String action = ajaxResultsOption;
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityValue;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityValue))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }

    /**
     * The category is always "Recommendation", and the first argument is the action. The builder
     * setters run in a different order here, but each sets its own field, so the hit has the same
     * content as the other methods.
     */
    public static void sendRecommendation(String ajaxResultsOption, String postType, String entityType, String entityValue) {
        String category = "Recommendation";
        String action = ajaxResultsOption;
        String label = postType;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityValue;
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityValue))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .setAction(action)
                .setLabel(label)
                .build());
    }


    /**
     * Sends a screen view rather than an event. The label is computed as in the event methods and
     * becomes the screen name; it is not set as a hit label.
     */
    public static void trackPage(String value, String entityType, String entityId) {
        String label = value;
        if (!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entityType + ":" + entityId;
        }

        // The screen name is stored on the shared tracker, so it stays in effect for this hit and
        // for later hits from that tracker until the next trackPage call changes it.
        AppgradeApplication.getTracker().setScreenName(label);

        AppgradeApplication.getTracker().send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entityType)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());
    }
}
