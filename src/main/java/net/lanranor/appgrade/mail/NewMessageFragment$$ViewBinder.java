/*
 * Binds the views of a NewMessageFragment layout to that fragment's fields and wires two click
 * handlers, then clears those fields again on unbind. bind looks up each view by resource id
 * through the finder, casts it to the field's type and stores it on the target. The quoted
 * description string is what the finder reports if a required view is missing or has the wrong
 * type. unbind is meant to follow bind once the layout is discarded, so the fragment keeps no
 * references to dead views.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NewMessageFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required view is looked up once into the shared local view and then cast, so the next
    // lookup can reuse that variable.
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // The add-person view is both a field and a click target, so after the cast the same looked-up
    // view also receives a listener.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderAddPerson' and method 'openParticipantList'");
    target.mHeaderAddPerson = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    // DebouncingOnClickListener passes a click on to doClick only when no other debounced click is
    // in progress, so a quick double tap does not open the participant list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.openParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.message_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.message_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.message_content_label, "field 'mContentLabel'");
    target.mContentLabel = finder.castView(view, R.id.message_content_label, "field 'mContentLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    target.mSubjectEditText = finder.castView(view, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    view = finder.findRequiredView(source, R.id.message_content_edit_text, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.message_content_edit_text, "field 'mContentEditText'");
    // The send button gets the same field-plus-listener treatment as the add-person view, routing
    // clicks to sendMessage.
    view = finder.findRequiredView(source, R.id.message_send_button, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = finder.castView(view, R.id.message_send_button, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.message_content_layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.message_content_layout, "field 'mContentLayout'");
  }

  /**
   * Sets all ten bound fields back to null and leaves the click listeners in place on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderPersonListLabel = null;
    target.mHeaderPersonList = null;
    target.mHeaderAddPerson = null;
    target.mSubjectLabel = null;
    target.mContentLabel = null;
    target.mSubjectEditText = null;
    target.mContentEditText = null;
    target.sendButton = null;
    target.mContentLayout = null;
  }
}
