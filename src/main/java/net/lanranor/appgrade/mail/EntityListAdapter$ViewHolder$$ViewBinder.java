/*
 * Looks up the five required views of one participant row by resource id and assigns them, cast to
 * their widget types, to the fields of EntityListAdapter.ViewHolder. `unbind` nulls the same
 * fields.
 */
package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.PersonCircleImageView;

public class EntityListAdapter$ViewHolder$$ViewBinder<T extends EntityListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from the holder's constructor against the inflated row; a missing id or a wrong widget
   * class fails the bind and names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag, "field 'mTag'");
    target.mTag = (TextView) finder.castView(view, R.id.tag, "field 'mTag'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (TextView) finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.company, "field 'mCompany'");
    target.mCompany = (TextView) finder.castView(view, R.id.company, "field 'mCompany'");
    view = finder.findRequiredView(source, R.id.person_picture, "field 'mImage'");
    target.mImage = (PersonCircleImageView) finder.castView(view, R.id.person_picture, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.add_participant_icon, "field 'mAddParticipanticon'");
    target.mAddParticipanticon = (ColoredImageView) finder.castView(view, R.id.add_participant_icon, "field 'mAddParticipanticon'");
  }

  /**
   * Drops the row's view references so the holder no longer keeps them.
   */
  @Override public void unbind(T target) {
    target.mTag = null;
    target.mName = null;
    target.mCompany = null;
    target.mImage = null;
    target.mAddParticipanticon = null;
  }
}
