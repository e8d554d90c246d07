/*
 * Connects NewMailFragment to its inflated layout. bind looks up each view by resource id inside
 * source, casts it to the type of the matching field and stores it on the target. For the
 * add-person button and the three date and time cells it also installs click listeners that call
 * the fragment's participant and picker methods. unbind clears the same fields again, so the
 * fragment stops referring to the view tree. bind must run after the layout exists and before any
 * code reads these fields.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * The binder writes the target's fields and calls its methods directly, so those members must stay
 * non-private and this class must stay in the fragment's package.
 */
public class NewMailFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through finder against source, here the root view the fragment inflates. One
   * local view variable is reused for each id in turn, so each field must be assigned before the
   * next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes the quoted description when the id is
    // absent from the layout. A missing view therefore shows up at bind time instead of as a null
    // field used later.
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    // castView converts the found view to the declared field type, here a LinearLayout. A layout
    // that uses another class for this id fails at this point with the same description.
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    view = finder.findRequiredView(source, R.id.card_content, "field 'cardContent'");
    target.cardContent = finder.castView(view, R.id.card_content, "field 'cardContent'");
    view = finder.findRequiredView(source, R.id.meeting_local_cell, "field 'mLocalCell'");
    target.mLocalCell = finder.castView(view, R.id.meeting_local_cell, "field 'mLocalCell'");
    view = finder.findRequiredView(source, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    target.mSubjectCell = finder.castView(view, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    view = finder.findRequiredView(source, R.id.meeting_description_cell, "field 'mDetailsCell'");
    target.mDetailsCell = finder.castView(view, R.id.meeting_description_cell, "field 'mDetailsCell'");
    view = finder.findRequiredView(source, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    target.mInfoCardTitle = finder.castView(view, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    view = finder.findRequiredView(source, R.id.meeting_date_label, "field 'mDateLabel'");
    target.mDateLabel = finder.castView(view, R.id.meeting_date_label, "field 'mDateLabel'");
    view = finder.findRequiredView(source, R.id.meeting_date_text, "field 'mDateText'");
    target.mDateText = finder.castView(view, R.id.meeting_date_text, "field 'mDateText'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    target.mTimeStartLabel = finder.castView(view, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    target.mTimeEndLabel = finder.castView(view, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    view = finder.findRequiredView(source, R.id.meeting_local_label, "field 'mLocalLabel'");
    target.mLocalLabel = finder.castView(view, R.id.meeting_local_label, "field 'mLocalLabel'");
    view = finder.findRequiredView(source, R.id.meeting_local_text, "field 'mLocalText'");
    target.mLocalText = finder.castView(view, R.id.meeting_local_text, "field 'mLocalText'");
    view = finder.findRequiredView(source, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.meeting_subject_text, "field 'mSubjectText'");
    target.mSubjectText = finder.castView(view, R.id.meeting_subject_text, "field 'mSubjectText'");
    view = finder.findRequiredView(source, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    target.mDescriptionLabel = finder.castView(view, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    view = finder.findRequiredView(source, R.id.meeting_description_text, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.meeting_description_text, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    target.mStartTimeText = finder.castView(view, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    target.mEndTimeText = finder.castView(view, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_send_button, "field 'mSendButton'");
    target.mSendButton = finder.castView(view, R.id.meeting_send_button, "field 'mSendButton'");
    view = finder.findRequiredView(source, R.id.meeting_date_icon, "field 'mDateIcon'");
    target.mDateIcon = finder.castView(view, R.id.meeting_date_icon, "field 'mDateIcon'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    target.mStartTimeIcon = finder.castView(view, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    target.mEndTimeIcon = finder.castView(view, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    // The description names both the field and the click method because this single lookup serves
    // both bindings.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mAddParticipantsButton' and method 'openParticipantList'");
    target.mAddParticipantsButton = finder.castView(view, R.id.mail_header_add_person, "field 'mAddParticipantsButton'");
    // The listener goes on the found view, which is the same object as the cast field.
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap does not start the participant screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openParticipantList();
      }
    });
    // setOnClickListener makes the cell clickable. The fragment's addCardFormMail runs after bind
    // and may set it unclickable again, so that later call decides the final state.
    view = finder.findRequiredView(source, R.id.meeting_date_cell, "field 'mMeetingDateCell' and method 'configDatePicker'");
    target.mMeetingDateCell = finder.castView(view, R.id.meeting_date_cell, "field 'mMeetingDateCell'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configDatePicker();
      }
    });
    // The start time picker opened from here is tagged "start", which the fragment's onTimeSet
    // uses to route the chosen time to the start Calendar.
    view = finder.findRequiredView(source, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell' and method 'configStartTimePicker'");
    target.mMeetingStartTimeCell = finder.castView(view, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configStartTimePicker();
      }
    });
    // Same pattern as the start cell; the picker opened from here is tagged "end", so onTimeSet
    // updates the end Calendar.
    view = finder.findRequiredView(source, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell' and method 'configEndTimePicker'");
    target.mMeetingEndTimeCell = finder.castView(view, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configEndTimePicker();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views and still
   * reference target.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderPersonListLabel = null;
    target.mHeaderPersonList = null;
    target.cardContent = null;
    target.mLocalCell = null;
    target.mSubjectCell = null;
    target.mDetailsCell = null;
    target.mInfoCardTitle = null;
    target.mDateLabel = null;
    target.mDateText = null;
    target.mTimeStartLabel = null;
    target.mTimeEndLabel = null;
    target.mLocalLabel = null;
    target.mLocalText = null;
    target.mSubjectLabel = null;
    target.mSubjectText = null;
    target.mDescriptionLabel = null;
    target.mDescriptionText = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mSendButton = null;
    target.mDateIcon = null;
    target.mStartTimeIcon = null;
    target.mEndTimeIcon = null;
    target.mAddParticipantsButton = null;
    target.mMeetingDateCell = null;
    target.mMeetingStartTimeCell = null;
    target.mMeetingEndTimeCell = null;
  }
}
