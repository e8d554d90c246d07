/*
 * Shows the event's days in a WeekView one day at a time, for viewing the user's own calendar or
 * comparing schedules before creating a meeting or appointment. Opened with arguments, it starts
 * in meeting mode with the participants' names in the header; without them it shows the plain
 * calendar and the add menu. Choosing "meeting" opens EntityListActivity, whose result comes back
 * through onActivityResult and starts ScheduleResponseService, and that service's broadcast is
 * received by mScheduleResponse while the fragment is resumed. mMailType and mPersonsId are the
 * shared state: WeekEventManager loads events from them, and a non-empty mMailType switches taps
 * from opening details to creating a new mail.
 */
package net.lanranor.appgrade.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.weekview.WeekEventManager;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.FloatingActionsMenu;
import net.lanranor.views.Toast;

public class CalendarFragment extends ContentFragment implements WeekView.EmptyViewClickListener,
        WeekView.EventClickListener, WeekView.MonthChangeListener {

    /**
     * In minutes; divided by the calendar_min_slot_size string in configCalendar to get the
     * hour-height multiplier.
     */
    public static final int MIN_SLOT_SIZE = 30;

    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";

    @Bind(R.id.weekView) WeekView mWeekView;

    @Bind(R.id.calendar_add) FloatingActionsMenu mAddButton;
    @Bind(R.id.calendar_add_appointment) FloatingActionButton mAddAppointmentButton;
    @Bind(R.id.calendar_add_meeting) FloatingActionButton mAddMeetingButton;

    @Bind(R.id.calendar_header) LinearLayout mHeader;
    @Bind(R.id.calendar_header_text) TextView mHeaderText;
    @Bind(R.id.calendar_person_list) TextView mHeaderParticipantNames;

    @Bind(R.id.tv_msg_offline_content) TextView mOfflineMsgContent;
    @Bind(R.id.tv_msg_offline_title) TextView mOfflineMsgTitle;
    @Bind(R.id.frame_layout) FrameLayout frameLayout;

    /**
     * Participants whose schedules are shown: read from the arguments, from the picker result, or
     * just the user's own id when adding an appointment.
     */
    private long[] mPersonsId;
    private String mPersonsName;

    /**
     * Handed to WeekView from onMonthChange; replaced whenever mMailType or mPersonsId change,
     * followed by notifyDatasetChanged.
     */
    private List<WeekViewEvent> mEvents;

    private WeekEventManager mEventManager;

    private Calendar mStartDate;
    private Calendar mLastDate;
    /**
     * Together with mFirstVisibleHour this is the scroll position saved in onPause; an hour of 0
     * means none is set yet, so configCalendar picks one.
     */
    private Calendar mFirstVisibleDay;
    private double mFirstVisibleHour;
    /**
     * Null or empty means the plain calendar; "meeting" or "appointment" means the user is
     * creating a mail of that type.
     */
    private String mMailType;
    private float mHourSize;
    /**
     * Lets a later onCreateView on this instance reapply the appointment-mode header and hidden
     * menu; it is cleared once used.
     */
    private boolean isFromAppointment;

    protected String mEntityName = "";

    @OnClick(R.id.calendar_add_meeting)
    public void addNewMeeting() {
        // The selection comes back in onActivityResult, which acts on any OK result carrying
        // PARTICIPANTS_ID; the event slug is added only when unified login is enabled for the
        // app's event.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("ENTITY_TYPE", "meeting");
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
            intent.putExtra("EVENT_SLUG", AppgradeApplication.getAppEventSlug());
        }
        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
        mAddButton.collapse();
    }

    @OnClick(R.id.calendar_add_appointment)
    public void addNewAppointment() {
        // An appointment involves only the user, so the list holds just the user's participant id
        // for the unified-login event slug.
        mPersonsId = new long[] { User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()) };
        mMailType = "appointment";
        // Reloads events for the new mode, then makes WeekView ask onMonthChange again.
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);
        mWeekView.notifyDatasetChanged();
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
        mAddButton.collapse();
        mAddButton.setVisibility(View.GONE);
        isFromAppointment = true;
    }

    /**
     * The arguments are read back in onCreateView, where their presence alone turns on meeting
     * mode.
     */
    public static CalendarFragment newInstance(long[] personsId, String personsName) {
        CalendarFragment fragment = new CalendarFragment();

        Bundle bundle = new Bundle();
        bundle.putLongArray(PERSONS_ID, personsId);
        bundle.putString(PERSONS_NAME, personsName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);

        // The base hour height in pixels; configCalendar scales it by the slot multiplier.
        mHourSize = getResources().getDimension(R.dimen.calendar_hour_size);

        getBaseActivity().setBannerBehavior(View.GONE);
        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        mHeaderText.setText(ResourceManager.getString(R.string.calendar_comparing_schedules));
        mAddMeetingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_organization));
        mAddMeetingButton.setTitle(ResourceManager.getString(R.string.meeting));
        if (ResourceManager.getFlag("participant_meeting_disable")) {
            mAddMeetingButton.setVisibility(View.GONE);
        }
        mAddAppointmentButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_alarm));
        mAddAppointmentButton.setTitle(ResourceManager.getString(R.string.appointment));

        // Removing and re-adding both buttons leaves the menu listing meeting first, then
        // appointment.
        mAddButton.removeButton(mAddMeetingButton);
        mAddButton.removeButton(mAddAppointmentButton);
        mAddButton.addButton(mAddMeetingButton);
        mAddButton.addButton(mAddAppointmentButton);

        // Any arguments mean a comparison was asked for, so the mode is set to meeting even if the
        // id array is null.
        if (getArguments() != null) {
            mPersonsId = getArguments().getLongArray(PERSONS_ID);
            mPersonsName = getArguments().getString(PERSONS_NAME);

            mMailType = "meeting";
        }

        // TextUtils.isEmpty covers null. Meeting mode shows the names header and hides the add
        // menu; otherwise the header is hidden and the menu stays.
        if (!TextUtils.isEmpty(mMailType) && mMailType.equals("meeting")) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
            mHeaderParticipantNames.setText(mPersonsName);
            mAddButton.setVisibility(View.GONE);
        } else {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_title));
            mHeader.setVisibility(View.GONE);
        }

        mEventManager = new WeekEventManager();

        // Loaded before configCalendar registers this fragment as the month-change listener, so
        // mEvents is already set when WeekView can ask for it.
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);

        configCalendar();

        // Runs after configCalendar and overrides the title chosen above, so appointment mode
        // survives a rebuilt view.
        if (isFromAppointment) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
            mAddButton.collapse();
            mAddButton.setVisibility(View.GONE);
            isFromAppointment = false;
        }

        // The overlay starts fully transparent (alpha runs from 0 to 255).
        frameLayout.getBackground().setAlpha(0);
        mAddButton.setOnFloatingActionsMenuUpdateListener(new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Checked each time the menu opens: when offline, both add buttons are disabled
                // and the offline message is shown.
                if (!Reachability.isConnected()) {
                    mAddMeetingButton.setEnabled(false);
                    mAddAppointmentButton.setEnabled(false);
                    mOfflineMsgTitle.setVisibility(View.VISIBLE);
                    mOfflineMsgContent.setVisibility(View.VISIBLE);
                } else {
                    mAddMeetingButton.setEnabled(true);
                    mAddAppointmentButton.setEnabled(true);
                    mOfflineMsgTitle.setVisibility(View.GONE);
                    mOfflineMsgContent.setVisibility(View.GONE);
                }
                // Dims to 200 of 255. Any touch on the overlay collapses the menu and returns
                // true, so the touch is consumed.
                frameLayout.getBackground().setAlpha(200);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mAddButton.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                // Undoes the overlay, the touch interception and the offline text; the buttons
                // keep whatever enabled state the last expansion gave them.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
                mOfflineMsgTitle.setVisibility(View.GONE);
                mOfflineMsgContent.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.trackPage("calendar", "calendar", "calendar");
    }

    private void configCalendar() {

        // The resource strings hold seconds since the epoch; multiplying by 1000 gives
        // milliseconds, and a non-numeric string throws NumberFormatException.
        long startDate = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        long endDate = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        setStartDate(startDate);
        setEndDate(endDate);

        // Whole days between the raw timestamps, truncated, not between the snapped dates: a start
        // of 0 and an end of 259200000 ms gives 3.
        int numberOfDays = (int) ((endDate - startDate) / 86400000L);

        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setStartDay(mStartDate);
        mWeekView.setLastDay(mLastDate);
        mWeekView.setNumberOfDays(numberOfDays);
        mWeekView.setTimeFormat(ResourceManager.getString(R.string.calendar_time_format));
        mWeekView.setDayFormat(ResourceManager.getString(R.string.date_format));

        // Hour height scales with how many minimum slots fit into MIN_SLOT_SIZE
        int minSlotSize = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size));
        // Integer division: a minimum slot of 15 gives 30 / 15 = 2, doubling the hour height; 20
        // gives 1 (1.5 truncated); any value above 30 gives 0; and 0 throws ArithmeticException.
        int slotSizeHourDp = MIN_SLOT_SIZE / minSlotSize;
        // The pixel height is truncated to an int, e.g. 2 × 60.5 px gives 121.
        int size = (int)(slotSizeHourDp * mHourSize);
        mWeekView.setHourHeight(size);

        mWeekView.setOnEventClickListener(this);
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setMonthChangeListener(this);

        // Runs only when no position is saved. If now falls inside the event range, it uses the
        // current hour of today; otherwise it uses 8 and leaves mFirstVisibleDay null, so onResume
        // does not scroll.
        if (mFirstVisibleHour == 0) {
            if (Calendar.getInstance().getTimeInMillis() > mStartDate.getTimeInMillis()
                    && Calendar.getInstance().getTimeInMillis() < mLastDate.getTimeInMillis()) {
                mFirstVisibleHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                mFirstVisibleDay = Calendar.getInstance();
            }
            else {
                mFirstVisibleHour = 8;
            }
        }
    }

    /**
     * Set to 23:59:59 of the end day in the device time zone so the whole last day is in range;
     * milliseconds stay as they were in the timestamp.
     */
    private void setEndDate(long endDate) {
        mLastDate = Calendar.getInstance();
        mLastDate.setTimeInMillis(endDate);
        mLastDate.set(Calendar.HOUR_OF_DAY, 23);
        mLastDate.set(Calendar.MINUTE, 59);
        mLastDate.set(Calendar.SECOND, 59);
    }

    /**
     * Set to 00:00:00 of the start day in the device time zone; milliseconds are left as they
     * were.
     */
    private void setStartDate(long startDate) {
        mStartDate = Calendar.getInstance();
        mStartDate.setTimeInMillis(startDate);
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        return mEvents;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // Types that are not listed do nothing. Detail screens open only when no mode is set; a
        // free "empty" slot always opens NewMailFragment, filled in with the participants, the
        // mode and the slot's times.
        switch (event.getType()) {
            case "meeting":
            case "appointment":
                if (!isCreatingNewMail())
                    getBaseActivity().switchContent(MailDetailFragment.newInstance(event.getId()));
                break;
            case "ongoing":
                if (!isCreatingNewMail())
                    getBaseActivity().switchContent(OnGoingDetailFragment.Companion.newInstance(event.getId(), AppgradeApplication.getCurrentEventSlug()));
                break;
            case "empty":
                getBaseActivity().switchContent(NewMailFragment.newInstance(mPersonsId, mPersonsName, mMailType, event.getStartTime(), event.getEndTime()));
                break;
        }
    }

    /**
     * Any non-empty mode counts, so a comparison opened with arguments is always in creating mode.
     */
    private boolean isCreatingNewMail() {
        return !TextUtils.isEmpty(mMailType);
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {

        // Only warns about past times in creating mode; a tap on a future empty slot does nothing
        // here.
        if (isCreatingNewMail()) {
            if (Calendar.getInstance().getTimeInMillis() > time.getTimeInMillis()) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_past_date), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: any OK result carrying PARTICIPANTS_ID starts a fetch,
        // and the names are shown only after the broadcast reports success.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");

            callScheduleRequests();
        }
    }

    private void callScheduleRequests() {
        // mScheduleResponse dismisses this dialog on both outcomes. Stored participant agendas are
        // removed before the fetch, so old ones are not mixed with new ones.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.calendar_comparing_loading));

        AppgradeDatabase.getInstance().removeAllParticipantsAgenda();

        Intent returnIntent = new Intent(getBaseActivity(), ScheduleResponseService.class);
        // The user's own id is sent so that the service skips it; with unified login it is read
        // for the app's event slug.
        returnIntent.putExtra(ScheduleResponseService.MY_PERSON_ID, ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) ? User.getParticipantId(AppgradeApplication.getAppEventSlug()) : User.getParticipantId());
        returnIntent.putExtra(ScheduleResponseService.PERSONS_ID, mPersonsId);
        getBaseActivity().startService(returnIntent);
    }

    /**
     * Runs only while registered, from onResume to onPause.
     */
    BroadcastReceiver mScheduleResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success it switches to meeting mode with the chosen names and reloads events,
            // dismissing the dialog before the redraw.
            if (intent.getBooleanExtra("success", false)){
                getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));

                mHeaderParticipantNames.setText(mPersonsName);
                mHeader.setVisibility(View.VISIBLE);
                mAddButton.setVisibility(View.GONE);
                mMailType = "meeting";
                mEvents = mEventManager.getEvents(mMailType, mPersonsId);
                getBaseActivity().dismissProgressDialog();
                mWeekView.notifyDatasetChanged();
            }else{
                getBaseActivity().dismissProgressDialog();
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.calendar_comparing_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mScheduleResponse, new IntentFilter(ScheduleResponseService.SCHEDULE_RESPONSE_BROADCAST));

        // Restores the position saved in onPause, or the current day and hour chosen in
        // configCalendar.
        if(mFirstVisibleDay != null) {
            mWeekView.goToDate(mFirstVisibleDay);
            mWeekView.goToHour(mFirstVisibleHour);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScheduleResponse);

        // Saved so the next onResume returns here; a non-zero hour also stops configCalendar from
        // resetting the position if the view is rebuilt.
        mFirstVisibleDay = mWeekView.getFirstVisibleDay();
        mFirstVisibleHour = mWeekView.getFirstVisibleHour();
    }

    @Override
    protected String getPageName() {
        return "Calendar";
    }
}
