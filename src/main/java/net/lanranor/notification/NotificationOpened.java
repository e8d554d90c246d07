/*
 * Handles a tap on a OneSignal push: it works out an entity name and element id from the payload's
 * additional data, logs an "Opened" analytics event, and starts MainActivity with those values and
 * the event slug.
 */
package net.lanranor.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.notification.model.NotificationAdditionalData;

public class NotificationOpened implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        NotificationAdditionalData data = NotificationAdditionalData.get(result.notification.payload.additionalData);
        String entityName;
        String elementId;
        if (!TextUtils.isEmpty(data.getMode())) {
            entityName = data.getMode();
            // With a mode, the element id is the link when parent is 0, otherwise the parent; for
            // example parent 17 gives "17".
            if (data.getParent() == 0) {
                elementId = data.getLink();
            } else {
                elementId = String.valueOf(data.getParent());
            }
        } else {
            // Pushes without a mode map to the "entry"/"push" pair that NotificationReceiver also
            // logs for received pushes.
            entityName = "entry";
            elementId = "push";
        }
        Analytics.sendPushEvent("Opened", result.notification.payload.body, entityName, elementId);

        Intent intent = new Intent(AppgradeApplication.getContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TASK
        // replaces any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("entity_name", entityName);
        intent.putExtra("element_id", elementId);
        intent.putExtra("event_slug", data.getSlug());
        AppgradeApplication.getContext().startActivity(intent);
    }
}
