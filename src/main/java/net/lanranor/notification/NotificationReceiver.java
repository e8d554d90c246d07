/*
 * Intercepts each incoming OneSignal push before display. Pushes for a restricted event are
 * dropped while the user is logged out and periodic logout is off. Otherwise the body, title,
 * arrival time in seconds and additional data go into fields and an analytics "Received" event is
 * logged. A push with a mode refreshes that entity for the push's event, and one without a mode is
 * stored as a "push" entry. It is then shown with an extender that reads the same fields for
 * color, icon and fallback title. Returning true tells OneSignal not to show its own default
 * notification.
 */
package net.lanranor.notification;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

public class NotificationReceiver extends NotificationExtenderService {

    private String mNotificationMessage;
    private String mNotificationTitle;
    private long mNotificationDate;
    private NotificationAdditionalData mNotificationAdditionalData;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult result) {

        //Suppress the push when the event is restricted, the user is logged out and periodic logout is off
        String logoutPeriodicTimeText = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
        // A non-numeric setting makes parseInt throw before any push handling.
        final int logoutPeriodicTime = TextUtils.isEmpty(logoutPeriodicTimeText) ? 0 : Integer.parseInt(logoutPeriodicTimeText);
        boolean restrictAppAccess = ResourceManager.getFlag("event_restricted");
        // Since restrictAppAccess is already true in the first term, the last term reduces to
        // logoutPeriodicTime <= 0. Example: restricted, logged out, period "0" drops the push;
        // period "15" shows it.
        if (restrictAppAccess && !User.isLoggedIn() && (!restrictAppAccess || logoutPeriodicTime <= 0)) {
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    return null;
                }
            };
            // Returning true without calling displayNotification leaves this push unshown.
            return true;
        }

        mNotificationMessage = result.payload.body;
        mNotificationTitle = result.payload.title;
        // Seconds, not milliseconds; saveNotification uses this as both publish and pin date.
        mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
        JSONObject additionalData = result.payload.additionalData;
        mNotificationAdditionalData = NotificationAdditionalData.get(additionalData);

        Analytics.sendPushEvent("Received", mNotificationMessage, "entry", "push");

        if (!TextUtils.isEmpty(mNotificationAdditionalData.getMode()))
            doRequests();
        else
            saveNotification();

        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // The color and the fallback title come from the push's own event slug, not the
                // current event.
                builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));
                String mode = mNotificationAdditionalData.getMode();
                // Only mode "mail" gets the mail icon; every other case, including no mode, uses
                // the generic one.
                builder.setSmallIcon(!TextUtils.isEmpty(mode) && mode.equals("mail") ? R.drawable.icon_mail : R.drawable.ic_menu_notification);
                // A push with an empty title shows the event name, and shows none when that name
                // is empty too.
                if (TextUtils.isEmpty(mNotificationTitle)) {
                    String event_name = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());
                    if (!TextUtils.isEmpty(event_name)) {
                        builder.setContentTitle(event_name);
                    }
                }
                return builder;
            }
        };

        displayNotification(overrideSettings);
        return true;
    }

    private void saveNotification() {
        RawEntry element = new RawEntry();
        // The entry id comes from the additional data, so a push reusing an id is handed to
        // manageEntries with the same id.
        element.setId(mNotificationAdditionalData.getId());
        element.setType("push");
        element.setInfo(mNotificationMessage);
        element.setPubDate(mNotificationDate);
        element.setPinDate(mNotificationDate);
        element.setActive(1);
        // The entry is wrapped into a request and stored under the push's event slug.
        RequestJson request = InsertionContentManager.INSTANCE.createListItem(element);
        InsertionContentManager.INSTANCE.manageEntries(request, mNotificationAdditionalData.getSlug());
    }

    private void doRequests() {
        ContentManager contentManager;
        String entity = mNotificationAdditionalData.getMode();
        String requests_slug = mNotificationAdditionalData.getSlug();
        // "mail" fetches mails for the push's event; any other mode is passed to ContentManager as
        // an entity name.
        if (entity.equals("mail")) {
            RequestsManager.getMails(requests_slug);
        } else {
            contentManager = new ContentManager(requests_slug);
            contentManager.updateEntity(entity);
        }

        HashMap<String, List<Long>> dependency = mNotificationAdditionalData.getDependency();
        if (dependency.size() > 0) {
            Iterator iterator = dependency.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List<Long> dependencyList = dependency.get(key);
                for (long id : dependencyList) {
                    // Only the "person" key triggers fetches, one per id; other keys are iterated
                    // without effect. Example: {"person":[3,8]} makes two getSinglePerson calls.
                    if (key.equals("person"))
                        RequestsManager.getSinglePerson(id, requests_slug);
                }
            }
        }
    }
}
