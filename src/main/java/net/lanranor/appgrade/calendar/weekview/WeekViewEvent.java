package net.lanranor.appgrade.calendar.weekview;

import java.util.Calendar;

/**
 * One block of the WeekView. The type tells CalendarFragment what a tap on it opens: "meeting",
 * "appointment", "ongoing", "empty" (a free slot) or "busy" (another participant's agenda).
 */
public class WeekViewEvent {

    private long mId;
    private String mName;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mType;
    private int mColor;

    /**
     * Start and end are kept by reference, not copied, so changing a passed Calendar afterwards
     * also moves this event.
     */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime, String type, int color) {
        mId = id;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
        mType = type;
        mColor = color;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * This returns the stored instance; changing it changes the event itself.
     */
    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public String getType() {
        return mType;
    }

    public int getColor() {
        return mColor;
    }
}
