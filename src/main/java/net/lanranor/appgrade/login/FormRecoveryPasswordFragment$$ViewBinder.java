/*
 * Binds the recovery-password fragment's five view fields from the inflated layout and wires its
 * send button to a debounced click handler. Unbind clears the same five fields, so the fragment
 * keeps no view references once its layout is torn down.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class FormRecoveryPasswordFragment$$ViewBinder<T extends FormRecoveryPasswordFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, so every one of these views must
   * exist in the layout. The quoted field name only appears in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, R.id.login_message_description, "field 'mLoginDescription'");
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configForgotPasswordButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    // The debouncing listener drops rapid repeat taps, so one tap leads to one
    // configForgotPasswordButtonListener call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.configForgotPasswordButtonListener();
        }
      });
    // The overlay id comes from a different R class than the other ids.
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.login_email, "field 'mEmail'");
  }

  /**
   * Only fields are cleared; the button's click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.mLoginTitle = null;
    target.mLoginDescription = null;
    target.mLoginButton = null;
    target.mOverlaid = null;
    target.mEmail = null;
  }
}
