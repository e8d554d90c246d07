/*
 * Binds the four views of the empty session-list layout into SessionListFragment and routes taps
 * on the redirect button to goToOnGoing; unbind clears all four fields. Each lookup goes through
 * findRequiredView, so binding fails if the layout lacks any of these ids.
 */
package net.lanranor.appgrade.question;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.Button;

public class SessionListFragment$$ViewBinder<T extends SessionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.session_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.session_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.session_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.session_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.on_going_list_description, "field 'mEmptylistDesc'");
    target.mEmptylistDesc = finder.castView(view, R.id.on_going_list_description, "field 'mEmptylistDesc'");
    // A single lookup serves both the button field and its click handler.
    view = finder.findRequiredView(source, R.id.button_sessions_redirect, "field 'mEmptyButton' and method 'goToOnGoing'");
    target.mEmptyButton = finder.castView(view, R.id.button_sessions_redirect, "field 'mEmptyButton'");
    // DebouncingOnClickListener filters taps that follow one another too quickly before it calls
    // goToOnGoing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToOnGoing();
      }
    });
  }

  /**
   * Nulls every bound field so the fragment keeps no references to views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptylistDesc = null;
    target.mEmptyButton = null;
  }
}
