/*
 * Turns an alarm broadcast into a status bar notification. The broadcast carries a six-string
 * "alarm_message" array: title, text, element id, entity name, icon name and event slug. Tapping
 * the notification opens MainActivity with the slug, id and entity as extras. Any exception, such
 * as a missing extra, a short array or a non-numeric id, is caught and printed, and then no
 * notification is posted.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Index order is fixed; a null or shorter array throws and ends up in the catch below.
            String[] message = intent.getStringArrayExtra("alarm_message");
            String title = message[0];
            String content = message[1];
            CharSequence id = message[2];
            String entity = message[3];
            CharSequence image = message[4];
            String slug = message[5];

            long when = System.currentTimeMillis();

            PendingIntent contentIntent;
            android.app.NotificationManager notificationManager;
            notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent alarmIntent = new Intent(context, MainActivity.class);
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            alarmIntent.putExtra("event_slug", (CharSequence) slug);
            alarmIntent.putExtra("element_id", id);
            alarmIntent.putExtra("entity_name", (CharSequence) entity);
            int resID = ResourceManager.getDetailIcon(image.toString());
            // getDetailIcon returning 0 means no matching icon, so the generic alarm icon is used.
            if(resID == 0)
                resID = R.drawable.icon_alarm;
            // The truncated current time is the request code, so pending intents from separate
            // alarms do not share a code; FLAG_ONE_SHOT lets each fire once.
            contentIntent = PendingIntent.getActivity(context, (int) when, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setSmallIcon(resID);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setOngoing(true);
            // This later call replaces the false set above, so tapping dismisses the notification.
            notificationBuilder.setAutoCancel(true);

            notificationBuilder.build();
            // The element id is the notification id, so a second alarm for the same element
            // replaces the first; a non-numeric id throws NumberFormatException into the catch.
            notificationManager.notify(Integer.parseInt(id.toString()), notificationBuilder.getNotification());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
