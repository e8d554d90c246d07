/*
 * Connects each view field of a MailViewHolder to its layout id, and clears those fields again.
 * bind finds each of the seven views in source by id, casts it to the field's type and stores it
 * on the target. findRequiredView fails if a view is absent. unbind sets the same seven fields
 * back to null, so the holder drops its view references.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class MailThreadAdapter$MailViewHolder$$ViewBinder<T extends net.lanranor.appgrade.mail.MailThreadAdapter.MailViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field name passed with each lookup and cast tells the finder which field a missing
   * or wrongly typed view belongs to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_person_image, "field 'personImageView'");
    target.personImageView = finder.castView(view, R.id.message_person_image, "field 'personImageView'");
    view = finder.findRequiredView(source, R.id.message_person_name, "field 'personNameView'");
    target.personNameView = finder.castView(view, R.id.message_person_name, "field 'personNameView'");
    view = finder.findRequiredView(source, R.id.message_create_date, "field 'mailDateView'");
    target.mailDateView = finder.castView(view, R.id.message_create_date, "field 'mailDateView'");
    view = finder.findRequiredView(source, R.id.message_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.message_text, "field 'mailTextView'");
    view = finder.findRequiredView(source, R.id.message_invite, "field 'mailInviteView'");
    target.mailInviteView = finder.castView(view, R.id.message_invite, "field 'mailInviteView'");
    view = finder.findRequiredView(source, R.id.message_meeting_date, "field 'mailDateMeeting'");
    target.mailDateMeeting = finder.castView(view, R.id.message_meeting_date, "field 'mailDateMeeting'");
    // The send button id comes from net.lanranor.condenast.R, not net.lanranor.R like the rest.
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.text_send_button, "field 'mailButtonView'");
    target.mailButtonView = finder.castView(view, net.lanranor.condenast.R.id.text_send_button, "field 'mailButtonView'");
  }

  /**
   * This clears the same seven fields that bind sets, so a field added to bind needs a matching
   * line here.
   */
  @Override public void unbind(T target) {
    target.personImageView = null;
    target.personNameView = null;
    target.mailDateView = null;
    target.mailTextView = null;
    target.mailInviteView = null;
    target.mailDateMeeting = null;
    target.mailButtonView = null;
  }
}
