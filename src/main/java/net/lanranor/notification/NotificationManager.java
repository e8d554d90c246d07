/*
 * Maps event subscriptions onto OneSignal tags: tag slug with value "true" marks the event, and
 * slug + ":participant_id" carries the user's participant id. unsubscribe always removes the
 * participant tag, but removes the event tag only for restricted events when the app's background
 * timestamp is missing or not positive.
 */
package net.lanranor.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ResourceManager;

public class NotificationManager {

    public static void subscribe(String slug){
        OneSignal.sendTag(slug, "true"); //Subscribe to event
    }

    public static void subscribe(String slug, long participantId){
        OneSignal.sendTag(slug, "true"); //Subscribe to event
        // Participant id 0 means none, so only the event tag is sent.
        if(participantId != 0) {
            OneSignal.sendTag(slug + ":participant_id", String.valueOf(participantId));
        }
    }

    public static void unsubscribe(String slug){
        OneSignal.deleteTag(slug + ":participant_id");
        boolean restrictAppAccess = ResourceManager.getFlag("event_restricted", slug);
        if(restrictAppAccess){
            SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
            long appLastSync = sharedPreferences.getLong("app_enters_background_timestamp", 0);
            // Example: a missing key reads 0, so the event tag is deleted; a positive stored
            // timestamp keeps the user subscribed to the event.
            boolean hasToUnsubscribeFromEvent = appLastSync <= 0;
            if(hasToUnsubscribeFromEvent)
                OneSignal.deleteTag(slug);
        }

    }

    public static void sendMigrated(){
        OneSignal.sendTag("migrated", "true");
    }
}
