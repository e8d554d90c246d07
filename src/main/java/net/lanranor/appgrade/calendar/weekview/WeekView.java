/*
 * Scrollable calendar grid whose whole scroll state is two fractional positions, mDayPosition and
 * mHourPosition. Drags, flings, the OverScroller animation and the public goTo methods all write
 * to these positions, and each write clamps them to the day range and to the 24 hours. Both onDraw
 * and handleTap first call loadEvents. They then lay out each visible day through eventRects and
 * placeGroup, so a tap hits exactly the block that was drawn. The setters change sizes or ranges,
 * clamp the position again and invalidate.
 */
package net.lanranor.appgrade.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Day-column calendar: the hours run down the left side and the days from the start day to the
 * last day run across, numberOfVisibleDays at a time. Dragging sideways moves between days (it
 * snaps to whole days), dragging up and down moves through the hours. Events come from the
 * MonthChangeListener and are drawn as coloured blocks with their names; taps on a block or on an
 * empty part of the grid go to the click listeners.
 */
public class WeekView extends View {

    /**
     * DAY assumes a 24-hour day and is used only on local-time millis in daysBetween, where the
     * zone and daylight offsets are already added.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * mScrollDirection is the axis of the finger gesture, locked on its first scroll;
     * mScrollerDirection tells computeScroll which axis the running animation drives.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_HORIZONTAL = 1;
    private static final int DIRECTION_VERTICAL = 2;

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface MonthChangeListener {
        /**
         * newMonth is 1-based, because loadEvents passes Calendar.MONTH + 1.
         */
        List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private EmptyViewClickListener mEmptyViewClickListener;
    private EventClickListener mEventClickListener;
    private MonthChangeListener mMonthChangeListener;

    /**
     * Also the number of equal parts that columnWidth splits the width into.
     */
    private int mNumberOfVisibleDays = 3;
    /**
     * Zero means unset; dayCount then falls back to the visible day count.
     */
    private int mNumberOfDays;
    /**
     * Always held at midnight, since setStartDay and the constructor both pass through midnight().
     */
    private Calendar mStartDay;
    /**
     * Null means that the range length comes from mNumberOfDays.
     */
    private Calendar mLastDay;
    /**
     * Pixels per hour; every hour-to-pixel conversion goes through it.
     */
    private int mHourHeight;

    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("EEE dd/MM", Locale.getDefault());

    // Scroll position in days from the start day and in hours from midnight.
    private float mDayPosition;
    private float mHourPosition;

    private List<WeekViewEvent> mEvents = new ArrayList<>();
    private boolean mRefreshEvents = true;
    /**
     * Holds year * 12 + month index, so each month gets its own value; -1 never matches a real
     * month.
     */
    private int mFetchedMonth = -1;

    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private int mScrollDirection = DIRECTION_NONE;
    private int mScrollerDirection = DIRECTION_NONE;
    /**
     * Set by onFling so that ACTION_UP does not also start a snap over the fling.
     */
    private boolean mFlung;

    private final Paint mHeaderBackgroundPaint = new Paint();
    private final Paint mDayBackgroundPaint = new Paint();
    private final Paint mGridPaint = new Paint();
    private final Paint mEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final float mPadding;
    private final float mEventCorner;
    /**
     * Recomputed whenever the time format changes, because the hour labels change width.
     */
    private float mTimeColumnWidth;
    private final RectF mRect = new RectF();

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPadding = dp(6);
        mEventCorner = dp(2);
        mHourHeight = (int) dp(50);

        mHeaderBackgroundPaint.setColor(0xFFF5F5F5);
        mDayBackgroundPaint.setColor(Color.WHITE);
        mGridPaint.setColor(0xFFE0E0E0);
        mGridPaint.setStrokeWidth(1);

        mHeaderTextPaint.setColor(0xFF333333);
        mHeaderTextPaint.setTextSize(sp(14));
        mHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        mHeaderTextPaint.setFakeBoldText(true);

        mTimeTextPaint.setColor(0xFF666666);
        mTimeTextPaint.setTextSize(sp(12));
        mTimeTextPaint.setTextAlign(Paint.Align.RIGHT);

        mEventTextPaint.setTextSize(sp(12));

        // The range starts today until setStartDay is called.
        mStartDay = today();
        updateTimeColumnWidth();

        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        mNumberOfVisibleDays = numberOfVisibleDays;
        // Changing the range or the visible days can shrink the largest allowed day position, so
        // the position is clamped again.
        mDayPosition = clampDay(mDayPosition);
        invalidate();
    }

    public void setStartDay(Calendar startDay) {
        mStartDay = midnight(startDay);
        mDayPosition = clampDay(mDayPosition);
        invalidate();
    }

    public void setLastDay(Calendar lastDay) {
        mLastDay = midnight(lastDay);
        mDayPosition = clampDay(mDayPosition);
        invalidate();
    }

    /**
     * Used for the length of the range only while no last day is set.
     */
    public void setNumberOfDays(int numberOfDays) {
        mNumberOfDays = numberOfDays;
        mDayPosition = clampDay(mDayPosition);
        invalidate();
    }

    public void setTimeFormat(String pattern) {
        mTimeFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        updateTimeColumnWidth();
        invalidate();
    }

    public void setDayFormat(String pattern) {
        mDayFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        invalidate();
    }

    public void setHourHeight(int hourHeight) {
        mHourHeight = hourHeight;
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        mEmptyViewClickListener = listener;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        mMonthChangeListener = listener;
        mRefreshEvents = true;
        invalidate();
    }

    /**
     * Asks the MonthChangeListener for the events again before the next drawing or tap.
     */
    public void notifyDatasetChanged() {
        mRefreshEvents = true;
        invalidate();
    }

    public void goToDate(Calendar date) {
        mScroller.forceFinished(true);
        // Counts local dates, so the time of day is ignored: a date two days after the start day
        // at 15:00 gives position 2.
        mDayPosition = clampDay(daysBetween(mStartDay, date));
        invalidate();
    }

    public void goToHour(double hour) {
        mScroller.forceFinished(true);
        mHourPosition = clampHour((float) hour);
        invalidate();
    }

    public Calendar getFirstVisibleDay() {
        // The small offset absorbs float error, so a position of 1.9999 left by a snap still
        // reports day 2.
        return dayAt((int) Math.floor(mDayPosition + 0.001f));
    }

    public double getFirstVisibleHour() {
        return mHourPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamping runs after the fetch and on every frame, because clampHour allows up to 24
        // before the view has a height and the listener may move the view.
        loadEvents();

        mDayPosition = clampDay(mDayPosition);
        mHourPosition = clampHour(mHourPosition);

        float headerHeight = headerHeight();
        float columnWidth = columnWidth();
        int width = getWidth();
        int height = getHeight();
        int firstIndex = (int) Math.floor(mDayPosition);
        // The fractional part shifts the first column left: position 2.25, column width 100 and a
        // time column 60 wide put day 2 at x = 35.
        float firstLeft = mTimeColumnWidth - (mDayPosition - firstIndex) * columnWidth;
        int dayCount = dayCount();

        // Grid: day columns, hour lines and events
        canvas.save();
        // Clipping keeps lines and blocks that scroll past the edges from covering the header and
        // the hour column.
        canvas.clipRect(mTimeColumnWidth, headerHeight, width, height);
        // Up to one column more than numberOfVisibleDays is drawn, because a part-scrolled view
        // shows slices of two edge days; the loop stops at the last day.
        for (int i = 0; i <= mNumberOfVisibleDays && firstIndex + i < dayCount; i++) {
            float left = firstLeft + i * columnWidth;
            canvas.drawRect(left, headerHeight, left + columnWidth, height, mDayBackgroundPaint);
            canvas.drawLine(left, headerHeight, left, height, mGridPaint);
        }
        // 25 lines, so midnight is marked at both the top and the bottom of the day.
        for (int hour = 0; hour <= 24; hour++) {
            float y = hourY(hour, headerHeight);
            canvas.drawLine(mTimeColumnWidth, y, width, y, mGridPaint);
        }
        for (int i = 0; i <= mNumberOfVisibleDays && firstIndex + i < dayCount; i++) {
            float left = firstLeft + i * columnWidth;
            for (EventRect eventRect : eventRects(firstIndex + i, left, columnWidth, headerHeight)) {
                drawEvent(canvas, eventRect);
            }
        }
        canvas.restore();

        // Hours down the side
        canvas.drawRect(0, headerHeight, mTimeColumnWidth, height, mHeaderBackgroundPaint);
        canvas.save();
        canvas.clipRect(0, headerHeight, mTimeColumnWidth, height);
        Calendar time = today();
        for (int hour = 0; hour < 24; hour++) {
            time.set(Calendar.HOUR_OF_DAY, hour);
            // The ascent is negative, so the baseline sits one text height plus half the padding
            // under the hour line and the label hangs below it.
            float y = hourY(hour, headerHeight) - mTimeTextPaint.ascent() + mPadding / 2;
            canvas.drawText(mTimeFormat.format(time.getTime()), mTimeColumnWidth - mPadding, y, mTimeTextPaint);
        }
        canvas.restore();

        // Days across the top
        canvas.drawRect(0, 0, width, headerHeight, mHeaderBackgroundPaint);
        canvas.save();
        canvas.clipRect(mTimeColumnWidth, 0, width, headerHeight);
        // Centres the header text vertically by its ascent and descent.
        float textY = (headerHeight - mHeaderTextPaint.ascent() - mHeaderTextPaint.descent()) / 2;
        for (int i = 0; i <= mNumberOfVisibleDays && firstIndex + i < dayCount; i++) {
            float left = firstLeft + i * columnWidth;
            canvas.drawText(mDayFormat.format(dayAt(firstIndex + i).getTime()), left + columnWidth / 2, textY, mHeaderTextPaint);
        }
        canvas.restore();
        canvas.drawLine(0, headerHeight, width, headerHeight, mGridPaint);
    }

    private void drawEvent(Canvas canvas, EventRect eventRect) {
        RectF rect = eventRect.rect;
        int color = eventRect.event.getColor();
        mEventPaint.setColor(color);
        canvas.drawRoundRect(rect, mEventCorner, mEventCorner, mEventPaint);

        String name = eventRect.event.getName();
        int textWidth = (int) (rect.width() - 2 * mPadding);
        // Empty names, such as free slots, and blocks too small for text only get their colour.
        if (TextUtils.isEmpty(name) || textWidth <= 0 || rect.height() <= mPadding) return;

        // See-through colours get dark text and opaque ones white text.
        mEventTextPaint.setColor(Color.alpha(color) < 0x80 ? 0xFF333333 : Color.WHITE);
        // StaticLayout wraps the name to the block width; the clip below cuts lines that do not
        // fit in the block's height.
        StaticLayout layout = new StaticLayout(name, mEventTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(rect.left + mPadding, rect.top + mPadding / 2);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so onDown, onScroll and onFling have set the direction and
        // fling state before the end of the gesture is handled.
        boolean handled = mGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag that ends without a fling snaps to the nearest day, so a position of 2.6
            // moves to 3.
            if (mScrollDirection == DIRECTION_HORIZONTAL && !mFlung) {
                scrollToDay(Math.round(mDayPosition));
            }
            mScrollDirection = DIRECTION_NONE;
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The scroller works in pixels; they are turned back into days or hours by the column
        // width or the hour height.
        if (mScroller.computeScrollOffset()) {
            if (mScrollerDirection == DIRECTION_HORIZONTAL) {
                mDayPosition = clampDay(mScroller.getCurrX() / columnWidth());
            } else {
                mHourPosition = clampHour(mScroller.getCurrY() / (float) mHourHeight);
            }
            postInvalidate();
        }
    }

    private void scrollToDay(int day) {
        float columnWidth = columnWidth();
        float target = clampDay(day);
        // Before layout the width is zero and nothing can be animated, so the view jumps to the
        // target.
        if (columnWidth <= 0) {
            mDayPosition = target;
            invalidate();
            return;
        }
        int startX = Math.round(mDayPosition * columnWidth);
        mScrollerDirection = DIRECTION_HORIZONTAL;
        // At position 2.6 with 100-pixel columns the animation starts at 260 and moves 40 pixels
        // over 250 ms to day 3.
        mScroller.startScroll(startX, 0, Math.round(target * columnWidth) - startX, 0, 250);
        invalidate();
    }

    private void handleTap(float x, float y) {
        float headerHeight = headerHeight();
        // Taps on the header or the hour column are ignored.
        if (x < mTimeColumnWidth || y < headerHeight) return;

        // Uses the same events as the next drawing would, so the hit test matches the screen.
        loadEvents();

        float columnWidth = columnWidth();
        int firstIndex = (int) Math.floor(mDayPosition);
        float firstLeft = mTimeColumnWidth - (mDayPosition - firstIndex) * columnWidth;
        int dayCount = dayCount();

        for (int i = 0; i <= mNumberOfVisibleDays && firstIndex + i < dayCount; i++) {
            List<EventRect> eventRects = eventRects(firstIndex + i, firstLeft + i * columnWidth, columnWidth, headerHeight);
            // The last drawn block is on top.
            for (int j = eventRects.size() - 1; j >= 0; j--) {
                EventRect eventRect = eventRects.get(j);
                if (eventRect.rect.contains(x, y)) {
                    if (mEventClickListener != null) {
                        mEventClickListener.onEventClick(eventRect.event, eventRect.rect);
                    }
                    return;
                }
            }
        }

        // x gives the day and y the time: hour position 8, a tap 75 px below the header and 50 px
        // per hour give 9.5 hours, so 09:30 on that day; minutes are truncated.
        int day = (int) Math.floor(mDayPosition + (x - mTimeColumnWidth) / columnWidth);
        if (mEmptyViewClickListener != null && day < dayCount) {
            float hours = mHourPosition + (y - headerHeight) / mHourHeight;
            Calendar time = dayAt(day);
            time.add(Calendar.MINUTE, (int) (hours * 60));
            mEmptyViewClickListener.onEmptyViewClicked(time);
        }
    }

    /**
     * Asks for the events when they were marked stale or when the first visible day is in a month
     * not asked for yet.
     */
    private void loadEvents() {
        // Without a listener the current list is kept; it is empty until events are first loaded.
        if (mMonthChangeListener == null) return;

        Calendar first = getFirstVisibleDay();
        int month = first.get(Calendar.YEAR) * 12 + first.get(Calendar.MONTH);
        if (mRefreshEvents || month != mFetchedMonth) {
            mRefreshEvents = false;
            mFetchedMonth = month;
            List<WeekViewEvent> events = mMonthChangeListener.onMonthChange(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1);
            mEvents = events != null ? events : new ArrayList<WeekViewEvent>();

            // The listener may have moved the view to another day
            first = getFirstVisibleDay();
            mFetchedMonth = first.get(Calendar.YEAR) * 12 + first.get(Calendar.MONTH);
        }
    }

    /**
     * Places the events of one day in its column. Events that overlap share the column width side
     * by side.
     */
    private List<EventRect> eventRects(int dayIndex, float left, float columnWidth, float headerHeight) {
        long dayStart = dayAt(dayIndex).getTimeInMillis();
        long dayEnd = dayAt(dayIndex + 1).getTimeInMillis();

        List<EventRect> dayEvents = new ArrayList<>();
        for (WeekViewEvent event : mEvents) {
            long start = event.getStartTime().getTimeInMillis();
            long end = event.getEndTime().getTimeInMillis();
            // Events are cut at midnight, so one that spans midnight appears in both day columns;
            // blocks of zero or negative length are dropped.
            if (start < dayEnd && end > dayStart && end > start) {
                dayEvents.add(new EventRect(event, Math.max(start, dayStart), Math.min(end, dayEnd)));
            }
        }
        Collections.sort(dayEvents, new Comparator<EventRect>() {
            @Override
            public int compare(EventRect a, EventRect b) {
                // Earlier starts come first and, on equal starts, longer events come first, so a
                // long event takes the leftmost column.
                return a.start != b.start ? Long.compare(a.start, b.start) : Long.compare(b.end, a.end);
            }
        });

        List<EventRect> group = new ArrayList<>();
        long groupEnd = 0;
        for (EventRect eventRect : dayEvents) {
            // A group is a chain of overlaps; once an event starts at or after the latest end in
            // the group, the group is laid out and the next group gets the full column width
            // again.
            if (!group.isEmpty() && eventRect.start >= groupEnd) {
                placeGroup(group, dayStart, left, columnWidth, headerHeight);
                group.clear();
            }
            group.add(eventRect);
            // A fresh group starts its end from its first event.
            groupEnd = group.size() == 1 ? eventRect.end : Math.max(groupEnd, eventRect.end);
        }
        // Places the final group; with no events the group is empty and nothing is placed.
        placeGroup(group, dayStart, left, columnWidth, headerHeight);

        // The sorted order is also the drawing order, which handleTap reverses.
        return dayEvents;
    }

    private void placeGroup(List<EventRect> group, long dayStart, float left, float columnWidth, float headerHeight) {
        List<Long> columnEnds = new ArrayList<>();
        for (EventRect eventRect : group) {
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > eventRect.start) column++;
            if (column == columnEnds.size()) columnEnds.add(eventRect.end);
            else columnEnds.set(column, eventRect.end);
            eventRect.column = column;
        }

        float gap = dp(1);
        for (EventRect eventRect : group) {
            // Every event in a group takes the same share of the width, even one that overlaps
            // fewer events.
            float width = columnWidth / columnEnds.size();
            float top = hourY((eventRect.start - dayStart) / (float) HOUR, headerHeight);
            float bottom = hourY((eventRect.end - dayStart) / (float) HOUR, headerHeight);
            float eventLeft = left + eventRect.column * width;
            // The gap insets each block by 1 dp on every side, so neighbours stay apart.
            eventRect.rect = new RectF(eventLeft + gap, top + gap, eventLeft + width - gap, bottom - gap);
        }
    }

    private float hourY(float hour, float headerHeight) {
        return headerHeight + (hour - mHourPosition) * mHourHeight;
    }

    private float headerHeight() {
        return mHeaderTextPaint.descent() - mHeaderTextPaint.ascent() + 2 * mPadding;
    }

    private float columnWidth() {
        // Zero before layout; the callers check for that before dividing by it.
        return Math.max(0, getWidth() - mTimeColumnWidth) / mNumberOfVisibleDays;
    }

    /**
     * Measures all 24 labels in the current format, so the column fits the widest one.
     */
    private void updateTimeColumnWidth() {
        Calendar time = today();
        float widest = 0;
        for (int hour = 0; hour < 24; hour++) {
            time.set(Calendar.HOUR_OF_DAY, hour);
            widest = Math.max(widest, mTimeTextPaint.measureText(mTimeFormat.format(time.getTime())));
        }
        mTimeColumnWidth = widest + 2 * mPadding;
    }

    private int dayCount() {
        // The last day counts too, and the range is never less than one day.
        if (mLastDay != null) return Math.max(1, daysBetween(mStartDay, mLastDay) + 1);
        if (mNumberOfDays > 0) return mNumberOfDays;
        return mNumberOfVisibleDays;
    }

    private float clampDay(float day) {
        // The largest position leaves the last day at the right edge: 7 days with 3 visible allow
        // 0 to 4.
        return Math.max(0, Math.min(day, Math.max(0, dayCount() - mNumberOfVisibleDays)));
    }

    private float clampHour(float hour) {
        // Before layout the height is zero, so any hour up to 24 passes; onDraw clamps again once
        // the size is known.
        float visibleHours = getHeight() > 0 ? (getHeight() - headerHeight()) / mHourHeight : 0;
        return Math.max(0, Math.min(hour, Math.max(0, 24 - visibleHours)));
    }

    private Calendar dayAt(int index) {
        Calendar day = (Calendar) mStartDay.clone();
        // Adding calendar days keeps midnight across daylight-saving changes and year ends.
        day.add(Calendar.DAY_OF_YEAR, index);
        return day;
    }

    /**
     * Whole calendar days from one day to another, counted on local dates.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        // Adding the zone and daylight offsets turns both times into local millis, so dividing by
        // a 24-hour day counts local dates even across a 23- or 25-hour day.
        long fromLocal = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
        long toLocal = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
        return (int) (Math.floor(toLocal / (double) DAY) - Math.floor(fromLocal / (double) DAY));
    }

    private static Calendar midnight(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar today() {
        return midnight(Calendar.getInstance());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static class EventRect {
        final WeekViewEvent event;
        final long start;
        final long end;
        int column;
        RectF rect;

        EventRect(WeekViewEvent event, long start, long end) {
            this.event = event;
            this.start = start;
            this.end = end;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            mScrollDirection = DIRECTION_NONE;
            mFlung = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScrollDirection == DIRECTION_NONE) {
                // The larger movement on the first scroll fixes the axis for the rest of the
                // gesture.
                mScrollDirection = Math.abs(distanceX) > Math.abs(distanceY) ? DIRECTION_HORIZONTAL : DIRECTION_VERTICAL;
            }
            float columnWidth = columnWidth();
            if (mScrollDirection == DIRECTION_HORIZONTAL && columnWidth > 0) {
                // distanceX is positive when the finger moves left, which moves towards later
                // days.
                mDayPosition = clampDay(mDayPosition + distanceX / columnWidth);
            } else if (mScrollDirection == DIRECTION_VERTICAL) {
                mHourPosition = clampHour(mHourPosition + distanceY / mHourHeight);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mScrollDirection == DIRECTION_HORIZONTAL) {
                mFlung = true;
                // A fling to the left goes to the next day and one to the right goes to the day at
                // the floor: from 2.4 these are 3 and 2.
                int day = (int) Math.floor(mDayPosition);
                scrollToDay(velocityX < 0 ? day + 1 : day);
            } else if (mScrollDirection == DIRECTION_VERTICAL) {
                mFlung = true;
                float visibleHours = (getHeight() - headerHeight()) / mHourHeight;
                int maxY = (int) (Math.max(0, 24 - visibleHours) * mHourHeight);
                mScrollerDirection = DIRECTION_VERTICAL;
                // The scroll is in pixels and the velocity is negated, because the position grows
                // as the content moves up; it is bounded to 0 through the last scrollable pixel.
                mScroller.fling(0, (int) (mHourPosition * mHourHeight), 0, (int) -velocityY, 0, 0, 0, maxY);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e.getX(), e.getY());
            return true;
        }
    }
}
