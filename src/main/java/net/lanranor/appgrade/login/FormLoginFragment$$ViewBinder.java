/*
 * Connects FormLoginFragment to its inflated layout. bind looks up each view by id, casts it to
 * the field's type, stores it, and attaches the login and register-site click handlers; unbind
 * clears the fields again. If a view is missing, findRequiredView fails with a message naming the
 * field. Every id used here must therefore exist in the layout passed as source.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

/**
 * The type parameter lets the binder fill any subclass of FormLoginFragment, because bind writes
 * only fields declared in FormLoginFragment itself.
 */
public class FormLoginFragment$$ViewBinder<T extends FormLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears only in the failure message when the view or the cast is
    // wrong.
    view = finder.findRequiredView(source, R.id.login_email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.castView(view, R.id.login_email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.login_email_field, "field 'mEmailField'");
    target.mEmailField = finder.castView(view, R.id.login_email_field, "field 'mEmailField'");
    view = finder.findRequiredView(source, R.id.login_password_title, "field 'mPasswordTitle'");
    target.mPasswordTitle = finder.castView(view, R.id.login_password_title, "field 'mPasswordTitle'");
    view = finder.findRequiredView(source, R.id.login_password_field, "field 'mPasswordField'");
    target.mPasswordField = finder.castView(view, R.id.login_password_field, "field 'mPasswordField'");
    view = finder.findRequiredView(source, R.id.showPasswordButton, "field 'showPasswordButton'");
    target.showPasswordButton = finder.castView(view, R.id.showPasswordButton, "field 'showPasswordButton'");
    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    // The debouncing listener drops clicks that come in quick succession, so a double tap starts
    // one login instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configLoginButtonListener();
      }
    });
    view = finder.findRequiredView(source, R.id.recoverText, "field 'mRecoverPasswordButton'");
    target.mRecoverPasswordButton = finder.castView(view, R.id.recoverText, "field 'mRecoverPasswordButton'");
    view = finder.findRequiredView(source, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    target.mLoginRedirectText = finder.castView(view, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    // Same pattern as the login button: one view becomes both a field and the target of the
    // register-site handler.
    view = finder.findRequiredView(source, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton' and method 'redirectRegisterSiteOnClickListener'");
    target.mRedirectRegisterSiteButton = finder.castView(view, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redirectRegisterSiteOnClickListener();
      }
    });
  }

  /**
   * Clears only the field references; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mEmailTitle = null;
    target.mEmailField = null;
    target.mPasswordTitle = null;
    target.mPasswordField = null;
    target.showPasswordButton = null;
    target.mLoginButton = null;
    target.mRecoverPasswordButton = null;
    target.mLoginRedirectText = null;
    target.mRedirectRegisterSiteButton = null;
  }
}
