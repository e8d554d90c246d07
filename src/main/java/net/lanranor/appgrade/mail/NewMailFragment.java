/*
 * Shows a form for creating a meeting or an appointment, then posts it and reacts to the answer.
 * onCreate reads the participants, type and start and end Calendars from the arguments.
 * onCreateView binds the views, fills the header and form, and loads per-type lists that decide
 * which fields show and which are required. Pickers and the participant screen write back into
 * shared fields, which the send listener validates and copies into a CreateMail. The result
 * arrives as a local broadcast that shows an error or opens the created item.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Implements both picker callbacks itself, so every date or time picker opened here reports back
 * to onDateSet or onTimeSet.
 */
public class NewMailFragment extends ContentFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Keys for the argument Bundle. newInstance writes and onCreate reads with the same constants,
     * so changing one side alone leaves the matching field null.
     */
    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";
    private static final String TYPE = "type";

    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderPersonListLabel;
    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;
    @Bind(R.id.card_content)
    LinearLayout cardContent;
    @Bind(R.id.meeting_local_cell)
    LinearLayout mLocalCell;
    @Bind(R.id.meeting_subject_cell)
    LinearLayout mSubjectCell;
    @Bind(R.id.meeting_description_cell)
    LinearLayout mDetailsCell;
    @Bind(R.id.meeting_info_title)
    ColoredTextView mInfoCardTitle;
    @Bind(R.id.meeting_date_label)
    TextView mDateLabel;
    @Bind(R.id.meeting_date_text)
    TextView mDateText;
    @Bind(R.id.meeting_start_time_label)
    TextView mTimeStartLabel;
    @Bind(R.id.meeting_end_time_label)
    TextView mTimeEndLabel;
    @Bind(R.id.meeting_local_label)
    TextView mLocalLabel;
    @Bind(R.id.meeting_local_text)
    EditText mLocalText;
    @Bind(R.id.meeting_subject_label)
    TextView mSubjectLabel;
    @Bind(R.id.meeting_subject_text)
    EditText mSubjectText;
    @Bind(R.id.meeting_description_label)
    TextView mDescriptionLabel;
    @Bind(R.id.meeting_description_text)
    EditText mDescriptionText;
    @Bind(R.id.meeting_start_time_text)
    TextView mStartTimeText;
    @Bind(R.id.meeting_end_time_text)
    TextView mEndTimeText;
    @Bind(R.id.meeting_send_button)
    BorderlessButton mSendButton;
    @Bind(R.id.meeting_date_icon)
    ColoredImageView mDateIcon;
    @Bind(R.id.meeting_start_time_icon)
    ColoredImageView mStartTimeIcon;
    @Bind(R.id.meeting_end_time_icon)
    ColoredImageView mEndTimeIcon;
    @Bind(R.id.mail_header_add_person)
    ImageView mAddParticipantsButton;
    @Bind(R.id.meeting_date_cell)
    LinearLayout mMeetingDateCell;
    @Bind(R.id.meeting_start_time_cell)
    LinearLayout mMeetingStartTimeCell;
    @Bind(R.id.meeting_end_time_cell)
    LinearLayout mMeetingEndTimeCell;

    /**
     * mPersonsId and mPersonsName are replaced together in onActivityResult. The ids go into the
     * request; the name string is only displayed.
     */
    private long[] mPersonsId;
    private String mPersonsName;
    private String mType;
    private String mScreenName = "New Meeting";

    /**
     * Mutable Calendars taken from the arguments. The pickers change them in place, and getMail
     * reads them at send time.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;

    private SimpleDateFormat mFormatDate;
    private SimpleDateFormat mFormatTime;

    /**
     * Bounds of the selectable date range, built in onCreate from resource values given in
     * seconds.
     */
    private Calendar mLimitStartDate;
    private Calendar mLimitEndDate;

    /**
     * Both lists hold field names such as "location", "subject" and "details". mRequiredField must
     * be loaded before setRequiredLabel or isRequiredDataFilled runs.
     */
    private List<String> mHiddenInformation;
    protected List<String> mRequiredField;

    @OnClick(R.id.meeting_date_cell)
    public void configDatePicker() {
        // This global flag stops the picker from opening. It is separate from the per-type flag
        // that addCardFormMail uses to grey out the cells.
        if (!ResourceManager.getFlag ("_date_change_disable")) {
            // Preselects the current start date, with a zero-based month as in Calendar, and
            // limits choices to the event range; the pick returns through onDateSet.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    mStartTime.get(Calendar.YEAR),
                    mStartTime.get(Calendar.MONTH),
                    mStartTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setMinDate(mLimitStartDate);
            datePickerDialog.setMaxDate(mLimitEndDate);
            datePickerDialog.show(getActivity().getFragmentManager(), "date");
        }
    }

    @OnClick(R.id.meeting_start_time_cell)
    public void configStartTimePicker() {
        if (!ResourceManager.getFlag ("_date_change_disable")) {
            // The last argument to newInstance is true for every language value other than "en".
            boolean isAmPm = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog timePicker = TimePickerDialog.newInstance(this, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), isAmPm);
            // The tag "start" is how onTimeSet tells which Calendar the chosen hour and minute
            // belong to.
            timePicker.show(getActivity().getFragmentManager(), "start");
        }
    }

    @OnClick(R.id.meeting_end_time_cell)
    public void configEndTimePicker() {
        if (!ResourceManager.getFlag ("_date_change_disable")) {
            boolean isAmPm = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog timePicker = TimePickerDialog.newInstance(this, mEndTime.get(Calendar.HOUR_OF_DAY), mEndTime.get(Calendar.MINUTE), isAmPm);
            // The tag "end" makes onTimeSet write the chosen time into mEndTime.
            timePicker.show(getActivity().getFragmentManager(), "end");
        }
    }

    @OnClick(R.id.mail_header_add_person)
    public void openParticipantList() {
        // The current participants are passed along so the list can start from them. The chosen
        // set comes back through onActivityResult.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE", "meeting");
        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewMailFragment.
     */
    public static NewMailFragment newInstance(long[] persons_id, String persons_name, String type, Calendar start_time, Calendar end_time) {
        // The Calendars are stored as Serializable values, and onCreate casts them back.
        NewMailFragment fragment = new NewMailFragment();
        Bundle args = new Bundle();

        args.putLongArray(PERSONS_ID, persons_id);
        args.putString(PERSONS_NAME, persons_name);
        args.putString(TYPE, type);
        args.putSerializable(START_TIME, start_time);
        args.putSerializable(END_TIME, end_time);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate. A fragment not built through newInstance
        // has no arguments, so these reads fail at once.
        mPersonsId = getArguments().getLongArray(PERSONS_ID);
        mPersonsName = getArguments().getString(PERSONS_NAME);
        mType = getArguments().getString(TYPE);
        mStartTime =  (Calendar) getArguments().getSerializable(START_TIME);
        mEndTime = (Calendar) getArguments().getSerializable(END_TIME);

        mFormatDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mFormatTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        // Date limits
        mLimitStartDate = Calendar.getInstance();
        // The resource holds seconds, and multiplying by 1000 gives milliseconds: "1500000000"
        // becomes 1500000000000. A value that is not a plain integer makes Long.parseLong throw,
        // and onCreate fails.
        mLimitStartDate.setTimeInMillis(Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000);
        mLimitEndDate = Calendar.getInstance();
        mLimitEndDate.setTimeInMillis(Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000);

        super.onCreate(savedInstanceState);
        // Registered from create to destroy; a result that arrives while the fragment is paused
        // is handled on resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver, new IntentFilter("send_mail_broadcast"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate on the same activity-level manager. After this,
        // no send result reaches the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_meeting, container, false);
        // Binding comes first because configHeader and addCardFormMail both write to bound views.
        // Running them afterwards also lets addCardFormMail make cells unclickable that bind had
        // just made clickable.
        ButterKnife.bind(this, view);

        configHeader();
        addCardFormMail();

        // The send button gets its listener here rather than through binding. Each tap runs the
        // whole validation chain in MyOnClickListener.
        mSendButton.setOnClickListener(new MyOnClickListener());
        mSendButton.setText(ResourceManager.getString(R.string.mail_send_button));

        return view;

    }

    private void configHeader() {
        // Only the type "meeting" shows the participant header. Every other type, "appointment"
        // included, hides it and is titled as an appointment.
        setHasOptionsMenu(true);
        String mailType;

        if(mType.equals("meeting")) {
            mailType = ResourceManager.getString(R.string.meeting);

            mHeader.setBackgroundColor(AppgradeApplication.mainColor);

            mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.meeting_invite_to));
            mHeaderPersonList.setText(mPersonsName);

            // The flag name is built from the type, so here it is "meeting_group_disable". When it
            // is set, the participant list cannot be changed from this screen.
            if (ResourceManager.getFlag (mType + "_group_disable")) {
                mAddParticipantsButton.setVisibility(View.GONE);
            }
        }

        else {
            mailType = ResourceManager.getString(R.string.appointment);
            mHeader.setVisibility(View.GONE);
        }

        getBaseActivity().configureActionBar(mailType);
    }

    private void getHiddenFields () {
        // The config list name is built from the type, as in "appointment_hidden_fields". Cells
        // are only ever set VISIBLE here, so a listed field keeps the visibility the layout gives
        // it.
        mHiddenInformation = ResourceManager.getConfigList(mType + "_hidden_fields");

        // The two branches differ only in the subject and details hints; the location cell is set
        // up the same way in both.
        if (mType.equals("appointment")) {
            if (!mHiddenInformation.contains ("location")) {
                mLocalCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }

            if (!mHiddenInformation.contains ("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.appointment_subject_hint));
            }

            if (!mHiddenInformation.contains ("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.appointment_description_hint));
            }

        }
        else {
            if (!mHiddenInformation.contains ("location")) {
                mLocalCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }

            if (!mHiddenInformation.contains ("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.meeting_subject_hint));
            }

            if (!mHiddenInformation.contains("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);

                setRequiredLabel (mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.meeting_description_hint));
            }
        }
    }

    protected void getRequiredFields() {
        // Uses the same naming scheme, such as "meeting_required_fields". It must run before
        // getHiddenFields, which builds labels with setRequiredLabel.
        mRequiredField = ResourceManager.getConfigList(mType + "_required_fields");

    }

    private boolean isRequiredDataFilled () {
        // Every required name must pass. A name with no matching EditText, such as "date", passes
        // unless it is also hidden. Example: required is ["subject"] and the subject is empty, so
        // the method returns false.
        for (String field : mRequiredField) {
            EditText fieldEditText = getEditTextFieldByName (field);

            // A required field that is hidden can never be filled
            if (mHiddenInformation.contains (field)
                    || (fieldEditText != null && TextUtils.isEmpty(fieldEditText.getText()))) {
                return false;
            }
        }

        return true;
    }

    private EditText getEditTextFieldByName (String field) {
        // Maps config names to inputs. Any other name gives null, which isRequiredDataFilled
        // treats as having no text to check.
        switch (field) {
            case "location":
                return mLocalText;
            case "subject":
                return mSubjectText;
            case "details":
                return mDescriptionText;
            default:
                return null;
        }
    }

    protected void setRequiredLabel (TextView textView, String field, int stringId) {
        String text = ResourceManager.getString(stringId);

        // A required field gets " *" added to its label, so "Subject" becomes "Subject *".
        if (mRequiredField.contains(field)){
            text += " *";
        }

        textView.setText(text);
    }

    private void setEditButtonDisabled() {
        // Only clicks and the look of the icons change. The date and time texts still show the
        // values passed in.
        mMeetingDateCell.setClickable(false);
        mDateIcon.setColorFilter(Color.GRAY);
        mDateIcon.setAlpha(0.3f);
        mMeetingStartTimeCell.setClickable(false);
        mStartTimeIcon.setColorFilter(Color.GRAY);
        mStartTimeIcon.setAlpha(0.3f);
        mMeetingEndTimeCell.setClickable(false);
        mEndTimeIcon.setColorFilter(Color.GRAY);
        mEndTimeIcon.setAlpha(0.3f);
    }

    private void addCardFormMail () {
        // This uses a format that includes the year, unlike mFormatDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

        mInfoCardTitle.setText(ResourceManager.getString(R.string.meeting_form_title));
        // This per-type flag, such as "meeting_date_change_disable", only greys out the cells. The
        // global flag checked in the picker methods is what keeps a picker from opening.
        if (ResourceManager.getFlag (mType + "_date_change_disable")) {
            setEditButtonDisabled();
        }

        mDateLabel.setText(ResourceManager.getString(R.string.meeting_date));
        // Start and end share one date, so only mStartTime's date is shown. Each time is formatted
        // from its own Calendar.
        mDateText.setText(dateFormat.format(mStartTime.getTime()));

        mTimeStartLabel.setText(ResourceManager.getString(R.string.meeting_start));
        mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));

        mTimeEndLabel.setText(ResourceManager.getString(R.string.meeting_end));
        mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));

        // The required list must be loaded first, because getHiddenFields builds labels from it.
        getRequiredFields();
        getHiddenFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any RESULT_OK result that carries "PARTICIPANTS_ID"
        // replaces both the ids and the displayed names.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");

            mHeaderPersonList.setText(mPersonsName);
        }

    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The mail is built from the current inputs before any check runs, even when a check
            // below stops the send.
            CreateMail mMail = getMail();
            long time = Calendar.getInstance().getTimeInMillis ();

            // Checks run in this order, and only the first failing one is shown: connection, start
            // in the future, start before end, required fields. Example: a start equal to the end
            // gives showTimeError.
            if (!isConnected()) {
                showNoConnectionDialog();
            }

            else if (time >= mStartTime.getTimeInMillis()) {
                showPastTimeError();
            }

            else if (mStartTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
                showTimeError();
            }

            else if (!isRequiredDataFilled()) {
                showEmptyMessageError();
            }

            else if (isRequiredDataFilled()) {
                sendMail (mMail);
            }

        }

        private void sendMail (CreateMail mMail) {
            if (mType.equals("meeting")) {
                // Status 0 marks a meeting and 1 an appointment. Any other type sends nothing and
                // shows no message.
                mMail.status = 0;
                sendMeeting (mMail);
            }
            else if (mType.equals("appointment")) {
                mMail.status = 1;
                sendAppointment (mMail);
            }
        }

        private void showTimeError () {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                .setMessage(ResourceManager.getString(R.string.meeting_time_error))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            builder.show();
        }

        private void showPastTimeError () {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                    .setMessage(ResourceManager.getString(R.string.meeting_past_date))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        private CreateMail getMail () {
            CreateMail mail = new CreateMail();
            mail.name = mSubjectText.getText().toString();
            mail.local = mLocalText.getText().toString();
            mail.info = mDescriptionText.getText().toString();

            // Milliseconds are divided by 1000 and truncated: 1500000000999 becomes 1500000000.
            // These are the same seconds unit the event limits use.
            mail.start_time = mStartTime.getTimeInMillis() / 1000;

            mail.end_time = mEndTime.getTimeInMillis() / 1000;

            mail.type = mType;

            // The sender is the participant id stored for the current event slug.
            mail.from_person = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());

            // Copies the primitive ids into a boxed list, keeping their order. An empty array
            // sends an empty list.
            List<Long> participants = new ArrayList<Long>(mPersonsId.length);

            for (long person : mPersonsId) {
                participants.add(person);
            }

            mail.person = participants;

            return mail;
        }

        private boolean isConnected () {
            return Reachability.isConnected();
        }

        public void showNoConnectionDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            builder.show();
        }


        private void showEmptyMessageError () {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_send_empty), Toast.LENGTH_LONG).show();
        }

        private void sendMeeting (CreateMail mMail) {
            // The progress dialog stays up until the receiver gets a "send_mail_broadcast" intent
            // and dismisses it.
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.meeting_send_loading));
            RequestsManager.sendMeeting(mMail);
        }

        private void sendAppointment (CreateMail mMail) {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.appointment_create));
            RequestsManager.createAppointment(mMail);
        }


    }

    private void resetStack () {
        // Pops two back-stack entries, then opens the calendar. It is called only after a
        // successful send.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
        NavigationManager.INSTANCE.open(getBaseActivity(), "calendar", "calendar");
    }

    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When keepUntilResumed returns true, the receiver returns at once and leaves the
            // progress dialog and the result untouched for now.
            if (keepUntilResumed(this, intent)) {
                return;
            }
            getBaseActivity().dismissProgressDialog();

            // A "mail_id" of 0 means failure. A missing extra also counts, since getLong returns 0
            // by default.
            if (intent.getExtras().getLong("mail_id") == 0) {
                showNotSentError (intent.getExtras().getString("error_message"));
            }

            else {

                if(mType.equals("appointment")) {
                    Toast.makeText(context, ResourceManager.getString(R.string.appointment_created), Toast.LENGTH_LONG).show();
                }

                else if (mType.equals("meeting")) {
                    Toast.makeText(context, ResourceManager.getString(R.string.meeting_send), Toast.LENGTH_LONG).show();
                }

                // resetStack runs first, and only then is the detail screen for the returned id
                // switched in.
                resetStack();
                getBaseActivity().switchContent(MailDetailFragment.newInstance(intent.getExtras().getLong("mail_id")));
            }


        }
    };

    private void showNotSentError (String errorMessage) {
        AlertDialog.Builder notSentDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(TextUtils.isEmpty(errorMessage) ? ResourceManager.getString(R.string.mail_send_error_content) : errorMessage)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            notSentDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the banner each time the fragment resumes.
        getBaseActivity().setBannerBehavior(View.GONE);

    }

    @Override
    public void onPause() {
        // Hides the soft keyboard whenever the fragment pauses, for example when leaving for the
        // participant screen.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Only the year is checked against the limits; the month and day are accepted as given.
        // Example: the limits span year Y and the picker returns Y+1, so Y is used with the same
        // month and day.
        if (year < mLimitStartDate.get(Calendar.YEAR) || year > mLimitEndDate.get(Calendar.YEAR)) {
            year = mLimitStartDate.get(Calendar.YEAR);
        }

        // Both Calendars take the same date but keep their own hour and minute.
        mStartTime.set(year, month, day);
        mEndTime.set (year, month, day);

        mDateText.setText(mFormatDate.format(mStartTime.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        // The Calendar to change is chosen by which tagged picker the fragment manager finds, with
        // "start" checked first. If neither tag is found, nothing changes. Only the hour and
        // minute are set, so seconds stay as they were.
        if (getActivity().getFragmentManager().findFragmentByTag("start") != null) {
            mStartTime.set(Calendar.HOUR_OF_DAY, hour);
            mStartTime.set(Calendar.MINUTE, minute);

            mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));
        }

        else if (getActivity().getFragmentManager().findFragmentByTag("end") != null){
            mEndTime.set(Calendar.HOUR_OF_DAY, hour);
            mEndTime.set(Calendar.MINUTE, minute);

            mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));
        }
    }
}
