/*
 * Binds the password screen's views to the fragment's fields and routes clicks on the login button
 * to `configLoginButtonListener`. Each lookup is required, so a missing id makes `bind` fail with
 * the quoted field name. `unbind` nulls the same six fields.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class LoginExhibitorPasswordFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginExhibitorPasswordFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    // The login button is both stored in `mLoginButton` and given the listener through the same
    // `view`, so the listener must be set before `view` is reused for the title.
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_button, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, net.lanranor.R.id.login_exhibitor_button, "field 'mLoginButton'");
    // Debouncing swallows a second click that comes before the reset is posted back, so `connect`
    // is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.configLoginButtonListener();
      }
    });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, net.lanranor.R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_password_hint, "field 'mPasswordHint'");
    target.mPasswordHint = finder.castView(view, net.lanranor.R.id.login_exhibitor_password_hint, "field 'mPasswordHint'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, net.lanranor.R.id.login_message_description, "field 'mLoginDescription'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, net.lanranor.R.id.login_exhibitor_password, "field 'mPassword'");
  }

  /**
   * Clears each field set in `bind`. The listener stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mLoginButton = null;
    target.mLoginTitle = null;
    target.mPasswordHint = null;
    target.mLoginDescription = null;
    target.mPassword = null;
  }
}
