/*
 * Shows a mail thread as a RecyclerView list in which each Mail becomes one of four card kinds.
 * getItemViewType maps the mail's type string to a view type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder passes the mail to that holder's own bind
 * method. Message, meeting and match holders share MailViewHolder for name, dates and photo.
 * Strings, date formats and image options are built once in the constructor, and every holder uses
 * them through the enclosing adapter.
 */
package net.lanranor.appgrade.mail;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

public class MailThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these codes and onCreateViewHolder branches on them;
     * TYPE_MEETING_RESPONSE is reached only through the final else.
     */
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_MEETING = 2;
    private static final int TYPE_MEETING_RESPONSE = 3;
    private static final int TYPE_MATCH = 4;


    /**
     * This is the caller's list kept by reference, so count, type, id and bind all read it
     * directly until updateData swaps it.
     */
    private List<Mail> mMailList;


    private final DisplayImageOptions optionLoadingPhotoImage;
    /**
     * Both formatters take their pattern from resources and the default locale at construction.
     * mDateFormat formats the creation date, and mYearFormat formats the meeting start.
     */
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mYearFormat;
    private final String mStringConfirmedMessage;
    private final String mStringDeclinedMessage;
    private final String mStringCancelledMessage;
    private final String mStringMeetingDetailButton;
    private final String mStringMeetingInviteDescription;
    private final String mStringMeetingYouInviteDescription;
    private final String mStringGroupMeetingInviteDescription;
    private final String mStringGroupMeetingYouInviteDescription;
    private final BaseActivity mBaseActivity;
    private final int mListSectionColor;


    public MailThreadAdapter(final BaseActivity baseActivity, final List<Mail> mailList) {
        mMailList = mailList;

        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        mYearFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

        mListSectionColor = AppgradeApplication.listSectionColor;
        mStringConfirmedMessage = ResourceManager.getString(R.string.meeting_status_confirmed_message);
        mStringDeclinedMessage = ResourceManager.getString(R.string.meeting_status_declined_message);
        mStringCancelledMessage = ResourceManager.getString(R.string.meeting_status_cancelled_message);
        mStringMeetingDetailButton = ResourceManager.getString(R.string.meeting_detail_button);

        mStringMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_you_description);
        mStringMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_description);
        mStringGroupMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_group_description);
        mStringGroupMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_group_description);

        // Every photo load shares these options: a loading placeholder, the empty-person image on
        // failure or a missing URI, and caching in memory and on disk.
        optionLoadingPhotoImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(Placeholder.loadingPersonImage())
                .showImageOnFail(Placeholder.emptyPersonImage())
                .showImageForEmptyUri(Placeholder.emptyPersonImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mBaseActivity = baseActivity;
    }

    /**
     * Any view type other than 1, 2 or 4 gets the meeting-response layout. The other three share
     * card_mail_thread_message and differ only in what their holder constructors show or hide; for
     * example, type "meeting" gives 2 here, which builds a MeetingViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_MESSAGE) {
            // Only message cards let their child views take focus before the card group itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            holder = new MessageViewHolder(view);
        } else if (viewType == TYPE_MEETING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
            holder = new MeetingViewHolder(view);
        } else if (viewType == TYPE_MATCH) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
            holder = new MatchViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_meeting_response, parent, false);
            holder = new MeetingResponseViewHolder(view);
        }
        return holder;
    }

    /**
     * Dispatch goes by holder class, not by view type, and anything that is not a MailViewHolder
     * subclass is cast to MeetingResponseViewHolder, which holds because only these four holders
     * are ever created.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).onBindViewHolder(mMailList.get(position));
        } else if (holder instanceof MeetingViewHolder) {
            ((MeetingViewHolder) holder).onBindViewHolder(mMailList.get(position));
        } else if (holder instanceof MatchViewHolder) {
            ((MatchViewHolder) holder).onBindViewHolder(mMailList.get(position));
        } else {
            ((MeetingResponseViewHolder) holder).onBindViewHolder(mMailList.get(position));
        }

    }


    @Override
    public int getItemCount() {
        return mMailList.size();
    }

    /**
     * The type string must match exactly; every value other than "message", "meeting" or "match"
     * falls to TYPE_MEETING_RESPONSE.
     */
    @Override
    public int getItemViewType(final int position) {
        switch (mMailList.get(position).getType()) {
            case "message":
                return TYPE_MESSAGE;
            case "meeting":
                return TYPE_MEETING;
            case "match":
                return TYPE_MATCH;
            default:
                return TYPE_MEETING_RESPONSE;
        }
    }

    @Override
    public long getItemId(int position) {
        return mMailList.get(position).getId();
    }

    /**
     * This rebinds every row instead of reporting which items changed.
     */
    public void updateData(List<Mail> mailList) {
        mMailList = mailList;
        notifyDataSetChanged();
    }

    /**
     * Its constructor binds all seven views before subclass constructors run, so subclasses can
     * set visibility there. RecyclerView reuses a holder only for its own view type, so those
     * settings last across binds.
     */
    class MailViewHolder extends RecyclerView.ViewHolder {
        private final String STRING_MESSAGE_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " ";
        @Bind(R.id.message_person_image) PersonCircleImageView personImageView;
        @Bind(R.id.message_person_name) ColoredTextView personNameView;
        @Bind(R.id.message_create_date) TextView mailDateView;
        @Bind(R.id.message_text) TextView mailTextView;
        @Bind(R.id.message_invite) TextView mailInviteView;
        @Bind(R.id.message_meeting_date) TextView mailDateMeeting;
        @Bind(net.lanranor.condenast.R.id.text_send_button) ColoredTextView mailButtonView;


        SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        MailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The meeting line is built even where a subclass hides it, so start and end dates must be
         * formattable for every mail: it reads the start's year text, a dash, the corrected start
         * time, the padded hour word, then the corrected end time. The photo comes from
         * getPerson(), but a tap opens getFromPerson().
         */
        public void onBindViewHolder(Mail mail) {
            personNameView.setText(mail.getPerson().getName());
            mailDateView.setText(mDateFormat.format(mail.getCreatedDate()));
            String dateStart = hourFormatter.format(mail.getStartDate());
            String dateEnd = hourFormatter.format(mail.getEndDate());
            dateStart = DateFormatter.correctTime(dateStart);
            dateEnd = DateFormatter.correctTime(dateEnd);
            mailDateMeeting.setText(mYearFormat.format(mail.getStartDate()) + " - " + dateStart + STRING_MESSAGE_HOUR + dateEnd);
            ImageLoader.getInstance().displayImage(mail.getPerson().getPhoto(), personImageView, optionLoadingPhotoImage);
            personImageView.setOnClickListener(new PersonClickListener(mail.getFromPerson()));
        }


        /**
         * A new listener replaces the old one on each bind, so a recycled card opens the person
         * for the mail it now shows.
         */
        private class PersonClickListener implements View.OnClickListener {

            private final long mParticipantId;

            public PersonClickListener(final Long participantId) {
                mParticipantId = participantId;
            }

            @Override
            public void onClick(final View v) {
                NavigationManager.INSTANCE.open(mBaseActivity, "person", mParticipantId);
            }
        }
    }

    /**
     * The invite line, button and meeting date are hidden once in the constructor and stay hidden
     * for every message bound to this holder.
     */
    class MessageViewHolder extends MailViewHolder {

        MessageViewHolder(final View itemView) {
            super(itemView);

            mailInviteView.setVisibility(View.GONE);
            mailButtonView.setVisibility(View.GONE);
            mailDateMeeting.setVisibility(View.GONE);
        }

        @Override
        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);
            // The section color is read fresh on each bind, and LinkMovementMethod is what lets
            // the clickable links respond to taps.
            mailTextView.setText(LinkUtils.Companion.withClickableLinks(mail.getInfo()));
            mailTextView.setLinkTextColor(AppgradeApplication.listSectionColor);
            mailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The invite line shows the meeting name, and the button carries the organization icon with no
     * padding.
     */
    class MeetingViewHolder extends MailViewHolder {
        MeetingViewHolder(View itemView) {
            super(itemView);
            mailInviteView.setVisibility(View.VISIBLE);
            mailButtonView.setVisibility(View.VISIBLE);
            mailButtonView.setText(mStringMeetingDetailButton);
            mailButtonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization, 0, 0, 0);
            mailButtonView.setPadding(0, 0, 0, 0);
        }

        @Override
        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);
            // If the current user sent the invite, two or fewer participants use the single string
            // with "%s" replaced and more use the group string with "%d" replaced, each by the
            // count minus one. For example, four participants give the group string with "3".
            String authorText = "";
            if (mail.getFromPerson() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
                String s = mail.getPersons().get("participant").size() <= 2 ? mStringMeetingYouInviteDescription : mStringGroupMeetingYouInviteDescription;
                String strPlaceHolder = mail.getPersons().get("participant").size() <= 2 ? "%s" : "%d";
                authorText = s.replace(strPlaceHolder, String.valueOf(mail.getPersons().get("participant").size() - 1));
            } else {
                // For an invite from someone else, the single string is used unchanged, and the
                // sender's name is put in front in both cases.
                String s = mail.getPersons().get("participant").size() <= 2 ? mStringMeetingInviteDescription
                        : mStringGroupMeetingInviteDescription.replace("%d", String.valueOf(mail.getPersons().get("participant").size() - 1));
                s = mail.getPerson().getName() + " " + s;
                authorText = s;
            }
            mailTextView.setText(authorText);
            mailInviteView.setText(mail.getName());
            // The button opens the detail fragment for this mail's id, and the listener is set
            // again on each bind.
            mailButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaseActivity.switchContent(MailDetailFragment.newInstance(mail.getId()));
                }
            });
        }

    }

    /**
     * Shows only the header and the invite line, which carries the match message.
     */
    class MatchViewHolder extends MailViewHolder {
        MatchViewHolder(View itemView) {
            super(itemView);
            mailInviteView.setVisibility(View.VISIBLE);
            mailButtonView.setVisibility(View.GONE);
            mailDateMeeting.setVisibility(View.GONE);
            mailTextView.setVisibility(View.GONE);
        }

        @Override
        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);
            // The name starts from getPerson() and is replaced by the first participant whose id
            // is not the current user's. With participants 5 (the user) and 9, the name of 9 fills
            // the header and the "%s" in the match message.
            String personName = mail.getPerson().getName();
            String matchText = ResourceManager.getString(R.string.mail_match_message);
            for (Person person : mail.getPersons().get("participant")) {
                if (person.getId() != User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
                    personName = person.getName();
                    break;
                }
            }
            personNameView.setText(personName);
            mailInviteView.setText(matchText.replace("%s", personName));
        }
    }


    /**
     * Card for a reply to a meeting, built on its own layout rather than on MailViewHolder.
     */
    class MeetingResponseViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.meeting_response_text) TextView mailTextView;

        MeetingResponseViewHolder(View itemView) {
            super(itemView);
            // Binding must come first because the next step reads mailTextView. Its background
            // must be a GradientDrawable for the cast, and it is tinted once with the section
            // color.
            ButterKnife.bind(this, itemView);
            ((GradientDrawable) mailTextView.getBackground()).setColor(mListSectionColor);
        }

        /**
         * For a status other than 1, 2 or 3, the text is just the name followed by a space.
         */
        public void onBindViewHolder(Mail mail) {
            mailTextView.setText(mail.getPerson().getName() + " " + getStatusMessage(mail.getStatus()));
        }

        // 1 = confirmed, 2 = declined, 3 = cancelled
        private String getStatusMessage(int status) {
            switch (status) {
                case 1:
                    return mStringConfirmedMessage;
                case 2:
                    return mStringDeclinedMessage;
                case 3:
                    return mStringCancelledMessage;
                default:
                    return "";
            }
        }
    }


}
