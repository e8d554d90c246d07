/*
 * Turns the local database rows into coloured WeekViewEvent blocks for the week calendar.
 * getEvents always adds the user's sessions and then the meetings and appointments. Only when a
 * mail type is given does it also add each compared person's busy times and then the free slots.
 * That order matters, because addEmptySlots treats every event already in the list as busy. Every
 * time read from the database or from the event date strings is in seconds and passes through
 * toCalendar.
 */
package net.lanranor.appgrade.calendar.weekview;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Mail;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;

/**
 * Builds the WeekView events from the local database: the user's sessions, meetings and
 * appointments, and, while a new meeting or appointment is being created, the other participants'
 * busy times and the free future slots left between all of them.
 */
public class WeekEventManager {

    /**
     * ARGB colour ints; EMPTY_COLOR is the only one with an alpha below 0x80, so the free slots
     * are drawn see-through over the grid.
     */
    private static final int ONGOING_COLOR = 0xFF59A4D6;
    private static final int MEETING_COLOR = 0xFF7CB342;
    private static final int PENDING_COLOR = 0xFFF5B519;
    private static final int APPOINTMENT_COLOR = 0xFF9575CD;
    private static final int BUSY_COLOR = 0xFF9E9E9E;
    private static final int EMPTY_COLOR = 0x3300A69C;

    /**
     * A null personsId only skips the busy times; free slots are then cut around the user's own
     * events alone.
     */
    public List<WeekViewEvent> getEvents(String mailType, long[] personsId) {
        List<WeekViewEvent> events = new ArrayList<>();

        addSessions(events);
        addMeetingsAndAppointments(events);

        if (!TextUtils.isEmpty(mailType)) {
            if (personsId != null) {
                for (long personId : personsId) {
                    addParticipantAgenda(events, personId);
                }
            }
            // Runs after the participant agendas so that their busy times also block slots.
            addEmptySlots(events);
        }

        return events;
    }

    /**
     * Conference sessions the user has RSVP'd or favourited.
     */
    private void addSessions(List<WeekViewEvent> events) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(OnGoing.TYPE_CONFERENCE);
        while (cursor.moveToNext()) {
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    "ongoing", ONGOING_COLOR));
        }
        cursor.close();
    }

    /**
     * Appointments and the meetings that are pending or confirmed; a meeting the user declined is
     * left out.
     */
    private void addMeetingsAndAppointments(List<WeekViewEvent> events) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMeetingsAndAppointments();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int responseColumn = cursor.getColumnIndex("meeting_response_status");

            int color = APPOINTMENT_COLOR;
            if (Mail.TYPE_MEETING.equals(type)) {
                // A null response counts as not declined, so only an explicit decline removes the
                // meeting.
                if (!cursor.isNull(responseColumn) && cursor.getInt(responseColumn) == Mail.STATUS_DECLINED) {
                    continue;
                }
                // Any status other than confirmed, including unknown ones, gets the pending
                // colour.
                color = status == Mail.STATUS_CONFIRMED ? MEETING_COLOR : PENDING_COLOR;
            }

            // The row's type column is kept as the event type, so a click handler can tell
            // meetings from appointments.
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    type, color));
        }
        cursor.close();
    }

    /**
     * The busy times stored by ParticipantScheduleCallback for one compared participant.
     */
    private void addParticipantAgenda(List<WeekViewEvent> events, long personId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveParticipantSchedule(personId,
                AppgradeApplication.getEventSlugWithUnifiedLogin());
        String busy = ResourceManager.getString(R.string.calendar_busy);
        while (cursor.moveToNext()) {
            // Every busy block is labelled with the same localized text, so other people's event
            // names are not shown.
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")), busy,
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    "busy", BUSY_COLOR));
        }
        cursor.close();
    }

    /**
     * Cuts the event days into slots of calendar_min_slot_size minutes and adds every slot that
     * starts in the future and overlaps none of the events found so far.
     */
    private void addEmptySlots(List<WeekViewEvent> events) {
        // The slot size is stored as a string; a value that is not an integer throws
        // NumberFormatException here.
        int slotMinutes = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size));

        Calendar slot = toCalendar(Long.parseLong(ResourceManager.getString(R.string.event_start_date)));
        slot.set(Calendar.HOUR_OF_DAY, 0);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);

        // Ending at 23:59:59 lets slots start on the last day; with 30-minute slots the final one
        // runs from 23:30 to midnight.
        Calendar last = toCalendar(Long.parseLong(ResourceManager.getString(R.string.event_end_date)));
        last.set(Calendar.HOUR_OF_DAY, 23);
        last.set(Calendar.MINUTE, 59);
        last.set(Calendar.SECOND, 59);

        // Only the slot start is checked against now, so at 10:10 with 30-minute slots the 10:00
        // slot is skipped and 10:30 is the first offered.
        long now = System.currentTimeMillis();
        // A snapshot taken before any slot is added, so the overlap check runs only against real
        // events and not against the growing list of slots.
        List<WeekViewEvent> busyEvents = new ArrayList<>(events);
        // Slot ids count up from 0 on their own, separately from the database ids of the other
        // events.
        long id = 0;

        while (slot.before(last)) {
            Calendar end = (Calendar) slot.clone();
            end.add(Calendar.MINUTE, slotMinutes);

            if (slot.getTimeInMillis() > now && isFree(busyEvents, slot.getTimeInMillis(), end.getTimeInMillis())) {
                events.add(new WeekViewEvent(id++, "", (Calendar) slot.clone(), end, Mail.TYPE_EMPTY, EMPTY_COLOR));
            }

            // The previous end becomes the next start; end is always a fresh clone, so this object
            // is never changed after it is stored in an event.
            slot = end;
        }
    }

    private boolean isFree(List<WeekViewEvent> busyEvents, long start, long end) {
        for (WeekViewEvent event : busyEvents) {
            // Half-open overlap test: a busy block from 10:00 to 10:30 leaves the slot from 10:30
            // to 11:00 free.
            if (event.getStartTime().getTimeInMillis() < end && event.getEndTime().getTimeInMillis() > start) {
                return false;
            }
        }
        return true;
    }

    /**
     * The database and the event dates hold seconds.
     */
    private Calendar toCalendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }
}
