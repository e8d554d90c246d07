/*
 * Looks up each view of the mail thread layout in the given source, casts it and stores it in the
 * matching field of a MailThreadFragment, and hooks two debounced click listeners that call back
 * into the fragment. unbind clears the same seven fields so the fragment holds no views once its
 * layout is released; the new-message card is never stored, only given a listener.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class MailThreadFragment$$ViewBinder<T extends MailThreadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a description that is used in the error raised when the required view is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    target.mHeaderTitle = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // One view both fills mHeaderIconMeeting and opens the participant list on click, so its
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderIconMeeting' and method 'showParticipantList'");
    target.mHeaderIconMeeting = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    target.mNewMessageTextView = finder.castView(view, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    target.mNewMessageIconView = finder.castView(view, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    // The card is looked up only to attach the sendNewMessage listener; no field keeps it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_card, "method 'sendNewMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendNewMessage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderTitle = null;
    target.mHeaderPersonList = null;
    target.mHeaderIconMeeting = null;
    target.mRecyclerList = null;
    target.mNewMessageTextView = null;
    target.mNewMessageIconView = null;
  }
}
