package net.lanranor.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.Subevent;

/**
 * Dates of the current event.
 */
public class Event {

    /**
     * Each day of the current event from its start to its end, as local midnights. The same
     * event gives the same dates on every call.
     */
    public static List<Date> days() {
        Subevent event = Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug());
        List<Date> days = new ArrayList<>();

        // Event times are stored in seconds.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(event.getStartTime() * 1000);
        // Clearing the time keeps the first day in the list even when the event starts in the
        // afternoon.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long end = event.getEndTime() * 1000;

        // <= includes the end day. An end at exactly midnight adds that day too: a start on day 1
        // and an end at 00:00 of day 3 gives three days.
        while (day.getTimeInMillis() <= end) {
            days.add(day.getTime());
            // Adding a calendar day rather than 86,400,000 ms keeps every entry at midnight across
            // daylight-saving changes.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        return days;
    }
}
