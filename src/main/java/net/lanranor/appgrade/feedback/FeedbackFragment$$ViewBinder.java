/*
 * Binds the six feedback-form views from an inflated layout into FeedbackFragment's
 * package-visible fields, and clears them again. bind finds each id with findRequiredView and
 * casts it to the field's type with castView; the quoted field name labels each lookup. unbind
 * nulls every field that bind set.
 */
package net.lanranor.appgrade.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredTextView;

public class FeedbackFragment$$ViewBinder<T extends FeedbackFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind(this, rootView) in FeedbackFragment.onCreateView leads here, with the
   * fragment as target and the root view as source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userNameEditText, "field 'mUserNameEditText'");
    target.mUserNameEditText = finder.castView(view, R.id.userNameEditText, "field 'mUserNameEditText'");
    view = finder.findRequiredView(source, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    target.mUserEmailEditText = finder.castView(view, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    view = finder.findRequiredView(source, R.id.subjectEditText, "field 'mNameEditText'");
    target.mNameEditText = finder.castView(view, R.id.subjectEditText, "field 'mNameEditText'");
    // This id and text_send_button come from the net.lanranor.condenast R class, not net.lanranor.R.
    // They must match the ids used in the @Bind annotations.
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.infoEditText, "field 'mInfoEditText'");
    target.mInfoEditText = finder.castView(view, net.lanranor.condenast.R.id.infoEditText, "field 'mInfoEditText'");
    view = finder.findRequiredView(source, R.id.layoutSendButton, "field 'mButtonSend'");
    target.mButtonSend = finder.castView(view, R.id.layoutSendButton, "field 'mButtonSend'");
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.text_send_button, "field 'mTextViewButton'");
    target.mTextViewButton = finder.castView(view, net.lanranor.condenast.R.id.text_send_button, "field 'mTextViewButton'");
  }

  /**
   * Must null exactly the fields bind assigns, so that the fragment keeps no reference to a
   * discarded view tree.
   */
  @Override public void unbind(T target) {
    target.mUserNameEditText = null;
    target.mUserEmailEditText = null;
    target.mNameEditText = null;
    target.mInfoEditText = null;
    target.mButtonSend = null;
    target.mTextViewButton = null;
  }
}
