/*
 * Connects CalendarFragment's view fields and click handlers to the views of an inflated layout.
 * bind looks up each required view by id, casts it into the matching field on the target, and
 * gives the two add buttons debounced click listeners that call the fragment's handlers. unbind
 * nulls the same ten fields that bind assigned.
 */
package net.lanranor.appgrade.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class CalendarFragment$$ViewBinder<T extends CalendarFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The same local view is reused for every id, so each listener is attached before view is
     * reassigned for the next lookup; findRequiredView throws for an absent id, and the quoted
     * text names the field (and method) in that error.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.weekView, "field 'mWeekView'");
        target.mWeekView = finder.castView(view, R.id.weekView, "field 'mWeekView'");
        view = finder.findRequiredView(source, R.id.calendar_add, "field 'mAddButton'");
        target.mAddButton = finder.castView(view, R.id.calendar_add, "field 'mAddButton'");
        view = finder.findRequiredView(source, R.id.calendar_add_appointment, "field 'mAddAppointmentButton' and method 'addNewAppointment'");
        target.mAddAppointmentButton = finder.castView(view, R.id.calendar_add_appointment, "field 'mAddAppointmentButton'");
        // DebouncingOnClickListener suppresses a rapid second click, so a double tap calls
        // addNewAppointment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.addNewAppointment();
            }
        });
        view = finder.findRequiredView(source, R.id.calendar_add_meeting, "field 'mAddMeetingButton' and method 'addNewMeeting'");
        target.mAddMeetingButton = finder.castView(view, R.id.calendar_add_meeting, "field 'mAddMeetingButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.addNewMeeting();
            }
        });
        view = finder.findRequiredView(source, R.id.calendar_header, "field 'mHeader'");
        target.mHeader = finder.castView(view, R.id.calendar_header, "field 'mHeader'");
        view = finder.findRequiredView(source, R.id.calendar_header_text, "field 'mHeaderText'");
        target.mHeaderText = finder.castView(view, R.id.calendar_header_text, "field 'mHeaderText'");
        view = finder.findRequiredView(source, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
        target.mHeaderParticipantNames = finder.castView(view, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
        view = finder.findRequiredView(source, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
        target.mOfflineMsgTitle = finder.castView(view, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
        view = finder.findRequiredView(source, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
        target.mOfflineMsgContent = finder.castView(view, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
        view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
        target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
    }

    /**
     * Clears exactly the fields bind set; the click listeners stay attached to the views
     * themselves.
     */
    @Override public void unbind(T target) {
        target.mWeekView = null;
        target.mAddButton = null;
        target.mAddAppointmentButton = null;
        target.mAddMeetingButton = null;
        target.mHeader = null;
        target.mHeaderText = null;
        target.mHeaderParticipantNames = null;
        target.mOfflineMsgTitle = null;
        target.mOfflineMsgContent = null;
        target.frameLayout = null;
    }
}
