/*
 * Binds the question field and send button of QuestionPostFragment from its inflated view, and
 * routes taps on the button to newQuestionClickListener; unbind clears both fields.
 */
package net.lanranor.appgrade.question;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.Button;

public class QuestionPostFragment$$ViewBinder<T extends QuestionPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_post, "field 'mQuestionPost'");
    target.mQuestionPost = finder.castView(view, R.id.question_post, "field 'mQuestionPost'");
    // A single lookup serves both the field and the click handler, which is why the message names
    // both.
    view = finder.findRequiredView(source, R.id.question_post_button, "field 'mQuestionButton' and method 'newQuestionClickListener'");
    target.mQuestionButton = finder.castView(view, R.id.question_post_button, "field 'mQuestionButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newQuestionClickListener();
      }
    });
  }

  /**
   * Nulls the bound fields so the fragment keeps no references to views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mQuestionPost = null;
    target.mQuestionButton = null;
  }
}
