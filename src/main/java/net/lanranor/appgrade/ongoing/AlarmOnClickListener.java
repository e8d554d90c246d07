/*
 * Handles a tap on a schedule item's alarm control. For a start date still in the future it offers
 * to cancel an existing reminder or to create one; otherwise it posts a toast saying the alarm is
 * unavailable. Creating passes the dialog choice to createAlarm, which moves the start time back
 * by the chosen lead, and then to scheduleNotification, which marks the entity and its database
 * row as alarmed and registers a wake-up broadcast to AlarmReceiver. Cancelling reverses both the
 * broadcast and the stored flag. Both paths use the entity id, cast to int, as the PendingIntent
 * request code, so the cancel call finds the alarm set earlier.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.ScheduleEntity;
import net.lanranor.notification.AlarmReceiver;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class AlarmOnClickListener implements View.OnClickListener {

    private Context mContext;
    private ScheduleEntity mEntity;
    private AppgradeDatabase mDatabase;
    private String mScreenName;
    /**
     * Holds the reminder choice from the dialog. It is a field because the choice and OK arrive in
     * separate callbacks; each dialog starts it at the pre-checked first item.
     */
    private int mAlarmOption;

    public AlarmOnClickListener(Context context, ScheduleEntity entity, String screenName) {
        mContext = context;
        mDatabase = AppgradeDatabase.getInstance();
        mEntity = entity;
        mScreenName = screenName;
    }

    @Override
    public void onClick(View view) {
        // The start date is in epoch milliseconds. A start at or before now takes the message
        // branch, so no dialog opens for items that have already started.
        if (new Date(mEntity.getStartDate()).after(new Date())) {
            if (mEntity.getAlarm()) {
                // The icon is looked up inside the tapped view, so that view must contain
                // R.id.imageViewAction.
                showCancelDialog((ImageView) view.findViewById(R.id.imageViewAction));
            } else {
                showCreateDialog((ImageView) view.findViewById(R.id.imageViewAction));
            }
        } else {
            // Posting through a Handler on the current thread's looper shows the toast from a
            // later message instead of inside this click.
            new Handler().post(showMessage(ResourceManager.getString(R.string.alarm_disable)));
        }
    }

    private void showCancelDialog(final ImageView imageView) {
        new AlertDialog.Builder(mContext)
                .setTitle(ResourceManager.getString(R.string.alarm_title_cancel))
                .setMessage(ResourceManager.getString(R.string.alarm_message_cancel))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelAlarm(imageView);
                            }
                        })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showCreateDialog(final ImageView imageView) {
        // Without this reset, pressing OK without touching the list would reuse the choice from an
        // earlier dialog.
        mAlarmOption = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The item order must match the cases in createAlarm: 0 is one hour before, 1 is fifteen
        // minutes before, and 2 is at the start time.
        CharSequence items[] = new CharSequence[] { ResourceManager.getString(R.string.alarm_setting_1_hour),
                ResourceManager.getString(R.string.alarm_setting_15_minutes), ResourceManager.getString(R.string.alarm_setting_at_time)};
        builder.setTitle(ResourceManager.getString(R.string.alarm_title))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        mAlarmOption = item;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        createAlarm(mAlarmOption);
                        // Only the icon color changes here; the image resource is left as it is,
                        // unlike in cancelAlarm.
                        BitmapUtils.applyColor(imageView, ResourceManager.getColor(R.color.alarm_on));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    private Runnable showMessage(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        };
    }
    /**
     * Rechecks that the start is still in the future, since time passes while the dialog is open.
     * For a start at 10:00, option 0 gives 9:00 (minus 3,600,000 ms), option 1 gives 9:45 (minus
     * 900,000 ms) and option 2 keeps 10:00. Only the start is checked, not the computed reminder
     * time.
     */
    private void createAlarm(int alarmOption) {
        String type = mEntity.getType();
        String subType = mEntity.getEntity();
        Date alarmDate = new Date(mEntity.getStartDate());
        String time = "";
        // This text is sent only if alarmOption is outside 0 to 2. In that case the alarm is still
        // scheduled at the start time, with an empty text.
        String analyticsTimeText = "something went wrong";
        if (alarmDate.after(new Date())) {
            switch (alarmOption) {
                case 0:
                    time = ResourceManager.getString(R.string.alarm_1_hour);
                    alarmDate.setTime(alarmDate.getTime() - 3600000L);
                    analyticsTimeText = "1 hour";
                    break;
                case 1:
                    time = ResourceManager.getString(R.string.alarm_15_minutes);
                    alarmDate.setTime(alarmDate.getTime() - 900000L);
                    analyticsTimeText = "15 minutes";
                    break;
                case 2:
                    time = ResourceManager.getString(R.string.alarm_0_minutes);
                    analyticsTimeText = "In time";
                    break;
            }
            scheduleNotification(alarmDate, time);
            Analytics.sendEvent(type, "Alarm set", analyticsTimeText, subType, String.valueOf(mEntity.getId()));
        }
    }

    private void cancelAlarm(ImageView imageView) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so this plain intent with the same receiver and
        // request code matches the one scheduleNotification registered.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, 0);
        alarmManager.cancel(alarmIntent);
        // The stored flag and the in-memory entity are both cleared, so the next tap offers to
        // create an alarm, and the icon's image and color go back to their off state.
        mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), false);
        mEntity.setAlarm(false);
        imageView.setImageResource(R.drawable.icon_alarm);
        BitmapUtils.applyColor(imageView, AppgradeApplication.listSectionColor);
        Analytics.sendEvent(mEntity.getEntity(), "Alarm cancel", "Alarm cancel", mEntity.getEntity(), String.valueOf(mEntity.getId()));
    }

    private void scheduleNotification(Date date, String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Marks the row and the entity as alarmed so that the next tap offers to cancel.
        mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), true);
        mEntity.setAlarm(true);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The receiver gets the name, reminder text, id, entity, type and current event slug as
        // one String array under alarm_message, in this order.
        String[] alarmData = {mEntity.getName(), text, String.valueOf(mEntity.getId()), mEntity.getEntity(), mEntity.getType(), AppgradeApplication.getCurrentEventSlug()};
        intent.putExtra("alarm_message", alarmData);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
        // AlarmManager.set replaces an earlier alarm with an equal PendingIntent, so setting a
        // reminder again for the same id updates it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm goes off.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }
}
