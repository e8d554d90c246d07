package net.lanranor.appgrade.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.AlarmOnClickListener;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Detail of a meeting or an appointment: date with reminder, place, details and participants. An
 * invited participant accepts or declines a meeting, its sender cancels it, and an appointment
 * can be deleted.
 */
public class MailDetailFragment extends DetailFragment {

    private static final String MAIL_ID = "mail_id";

    private Mail mMail;
    private long mMyPersonId;
    private View mView;

    private BroadcastReceiver mMeetingResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            getBaseActivity().dismissProgressDialog();
            // An id of 0 means the reply was not accepted by the server.
            if (intent.getLongExtra("_id", 0) == 0) {
                showErrorDialog();
            } else {
                Toast.makeText(getActivity(), getStatusMessage(intent.getIntExtra("status", 0)), Toast.LENGTH_SHORT).show();
                configInformation();
            }
        }
    };

    private BroadcastReceiver mDeleteAppointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            getBaseActivity().dismissProgressDialog();
            if (intent.getBooleanExtra(DeleteAppointmentCallback.DELETE_APPOINTMENT_STATUS, false)) {
                getFragmentManager().popBackStack();
            } else {
                showErrorDialog();
            }
        }
    };

    public static MailDetailFragment newInstance(long mailId) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putLong(MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMail = Mail.retrieveData(getArguments().getLong(MAIL_ID));
        mMyPersonId = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
        mModuleType = isAppointment() ? "Appointment" : "Meeting";
        mScreenName = mModuleType + " Detail - " + mMail.getName();
        mEntity = mMail;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMeetingResponseReceiver,
                new IntentFilter(ReplyMeetingCallback.SEND_MEETING_RESPONSE_BROADCAST));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteAppointmentReceiver,
                new IntentFilter(DeleteAppointmentCallback.DELETE_APPOINTMENT_BROADCAST));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMeetingResponseReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteAppointmentReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        getBaseActivity().configureActionBar(ResourceManager.getString(isAppointment() ? R.string.appointment : R.string.meeting));

        mView = mInflater.inflate(R.layout.fragment_entity_detail, container, false);
        mView.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        mLinearLayoutInformation = (LinearLayout) mView.findViewById(R.id.linearLayoutInformation);

        configInformation();

        return mView;
    }

    /**
     * Also called after a reply, so the mail is read again and the cards rebuilt.
     */
    private void configInformation() {
        mMail = Mail.retrieveData(mMail.getId());
        mLinearLayoutInformation.removeAllViews();

        ((TextView) mView.findViewById(R.id.textViewTitle)).setText(mMail.getName());
        TextView textViewSubtitle = (TextView) mView.findViewById(R.id.textViewSubtitle);
        String status = isAppointment() ? "" : getStatusMessage(mMail.getStatus());
        if (TextUtils.isEmpty(status)) {
            textViewSubtitle.setVisibility(View.GONE);
        } else {
            textViewSubtitle.setVisibility(View.VISIBLE);
            textViewSubtitle.setText(status);
        }

        LinearLayout dateCard = addCard(ResourceManager.getString(R.string.meeting_date));
        addAlarmView(dateCard, mMail.getStartDate(), mMail.getEndDate(), mMail.getAlarm(),
                new AlarmOnClickListener(getActivity(), mMail, mScreenName));
        addSimpleTextView(dateCard, ResourceManager.getString(R.string.meeting_local), mMail.getLocal());

        if (!TextUtils.isEmpty(mMail.getInfo())) {
            LinearLayout descriptionCard = addCard(ResourceManager.getString(R.string.meeting_description));
            addSimpleTextView(descriptionCard, mMail.getInfo());
        }

        if (!isAppointment()) {
            addParticipantsCard();
        }
        addActionsCard();
    }

    private void addParticipantsCard() {
        List<Person> participants = getParticipants();
        if (participants.isEmpty()) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.mail_detail_participants_title));
        for (final Person person : participants) {
            addCell(card, person.getName(), person.getCompanyName(), person.getPhoto(), 0, Person.ENTITY, "", 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.sendClickEvent(mModuleType, "Participant", person.getEntity(), person.getId());
                            NavigationManager.INSTANCE.open(getBaseActivity(), Person.ENTITY, person.getId(), person.getEventSlug());
                        }
                    });
        }
    }

    private void addActionsCard() {
        if (isAppointment()) {
            LinearLayout card = addCard();
            addButton(card, R.drawable.icon_report, R.color.list_section_color,
                    ResourceManager.getString(R.string.mail_detail_delete_appointment), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog();
                        }
                    });
        } else if (mMail.getFromPerson() == mMyPersonId) {
            // The sender may call off a meeting that still stands.
            if (mMail.getStatus() != Mail.STATUS_CANCELLED) {
                LinearLayout card = addCard();
                addButton(card, R.drawable.icon_report, R.color.list_section_color,
                        ResourceManager.getString(R.string.mail_detail_cancel_meeting), new ReplyClickListener(Mail.STATUS_CANCELLED));
            }
        } else if (mMail.getStatus() == Mail.STATUS_PENDING && !hasReplied()) {
            LinearLayout card = addCard();
            addButton(card, R.drawable.icon_accept, R.color.list_section_color,
                    ResourceManager.getString(R.string.mail_detail_accept), new ReplyClickListener(Mail.STATUS_CONFIRMED));
            addButton(card, R.drawable.icon_report, R.color.list_section_color,
                    ResourceManager.getString(R.string.mail_detail_decline), new ReplyClickListener(Mail.STATUS_DECLINED));
        }
    }

    /**
     * A reply is stored as a meeting_response mail under the meeting.
     */
    private boolean hasReplied() {
        return Mail.retrieveMeetingResponse(mMail.getId(), mMyPersonId).getId() != 0;
    }

    private List<Person> getParticipants() {
        List<Person> participants = new ArrayList<>();
        if (mMail.getPersons() != null) {
            for (List<Person> persons : mMail.getPersons().values()) {
                participants.addAll(persons);
            }
        }
        return participants;
    }

    private class ReplyClickListener implements View.OnClickListener {
        private final int mStatus;

        ReplyClickListener(int status) {
            mStatus = status;
        }

        @Override
        public void onClick(View v) {
            if (!Reachability.isConnected()) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
                return;
            }
            MeetingResponse response = new MeetingResponse();
            response.status = mStatus;
            response.name = mMail.getName();
            response.from_person = mMyPersonId;
            response.parent = mMail.getId();
            // The reply goes to everyone else in the meeting.
            response.person = new ArrayList<>();
            for (Person person : getParticipants()) {
                if (person.getId() != mMyPersonId) {
                    response.person.add(person.getId());
                }
            }
            Analytics.sendClickEvent(mModuleType, "Reply " + mStatus, mMail.getEntity(), mMail.getId());
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.loading_message));
            RequestsManager.replyMeeting(response);
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.mail_detail_delete_appointment))
                .setMessage(ResourceManager.getString(R.string.mail_detail_delete_appointment_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Reachability.isConnected()) {
                            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.loading_message));
                            RequestsManager.deleteAppointment(mMail.getId());
                        } else {
                            Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), null)
                .show();
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(ResourceManager.getString(R.string.mail_send_error_content))
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), null)
                .show();
    }

    private String getStatusMessage(int status) {
        switch (status) {
            case Mail.STATUS_CONFIRMED:
                return ResourceManager.getString(R.string.meeting_status_confirmed_message);
            case Mail.STATUS_DECLINED:
                return ResourceManager.getString(R.string.meeting_status_declined_message);
            case Mail.STATUS_CANCELLED:
                return ResourceManager.getString(R.string.meeting_status_cancelled_message);
            default:
                return "";
        }
    }

    private boolean isAppointment() {
        return Mail.TYPE_APPOINTMENT.equals(mMail.getType());
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mMail;
    }
}
