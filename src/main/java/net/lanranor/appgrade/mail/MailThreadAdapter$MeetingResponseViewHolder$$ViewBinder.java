/*
 * Binds the one text view of a MeetingResponseViewHolder by id, failing if source lacks it. unbind
 * clears that field so the holder lets go of the view.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class MailThreadAdapter$MeetingResponseViewHolder$$ViewBinder<T extends net.lanranor.appgrade.mail.MailThreadAdapter.MeetingResponseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meeting_response_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.meeting_response_text, "field 'mailTextView'");
  }

  @Override public void unbind(T target) {
    target.mailTextView = null;
  }
}
