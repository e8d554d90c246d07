package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class MailCursorAdapter$ViewHolder$$ViewBinder<T extends net.lanranor.appgrade.mail.MailCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_updated_time, "field 'mUpdateTimeView'");
    target.mUpdateTimeView = (TextView) finder.castView(view, R.id.mail_updated_time, "field 'mUpdateTimeView'");
    view = finder.findRequiredView(source, R.id.mail_name, "field 'mContentView'");
    target.mContentView = (TextView) finder.castView(view, R.id.mail_name, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.mail_participant_name, "field 'mParticipantNameView'");
    target.mParticipantNameView = (TextView) finder.castView(view, R.id.mail_participant_name, "field 'mParticipantNameView'");
    view = finder.findRequiredView(source, R.id.mail_type_image, "field 'mTypeImage'");
    target.mTypeImage = (ImageView) finder.castView(view, R.id.mail_type_image, "field 'mTypeImage'");
  }

  @Override public void unbind(T target) {
    target.mUpdateTimeView = null;
    target.mContentView = null;
    target.mParticipantNameView = null;
    target.mTypeImage = null;
  }
}
