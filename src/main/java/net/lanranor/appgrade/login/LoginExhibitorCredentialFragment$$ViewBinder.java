/*
 * Binds the credential screen's inflated views to the fragment's fields and routes clicks on the
 * continue button to `configLoginButtonListener`. Every lookup uses `findRequiredView`, so a
 * layout missing any of these ids fails during `bind` instead of leaving a null field. The quoted
 * text in each call names the field for that failure message. `bind` runs when
 * `ButterKnife.bind(this, rootView)` is called in `onCreateView`, and `unbind` clears the same
 * fields again.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class LoginExhibitorCredentialFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginExhibitorCredentialFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // This id comes from the net.lanranor.condenast R class, so the layout must contain a view from
    // that package's resources.
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    // The continue button is looked up once. The same `view` is cast into the field and then given
    // the click listener, so the listener has to be registered before `view` is reassigned for the
    // title.
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton' and method 'configLoginButtonListener'");
    target.mLoginExhibitorContinueButton = finder.castView(view, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton'");
    // `DebouncingOnClickListener` ignores a click that arrives before its queued reset has run. A
    // quick double tap therefore calls `configLoginButtonListener` only once, which matters
    // because that method can push a new fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.configLoginButtonListener();
      }
    });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'");
    target.mLoginExhibitorTitle = finder.castView(view, net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'");
    target.mLoginExhibitorDescription = finder.castView(view, net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'");
    target.mLoginExhibitorCredentialHint = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'");
    target.mLoginExhibitorCredentialTip = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    target.mExhibitorCredential = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
  }

  /**
   * Nulls the seven fields assigned in `bind`. The click listener stays attached to the button
   * view itself.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mLoginExhibitorContinueButton = null;
    target.mLoginExhibitorTitle = null;
    target.mLoginExhibitorDescription = null;
    target.mLoginExhibitorCredentialHint = null;
    target.mLoginExhibitorCredentialTip = null;
    target.mExhibitorCredential = null;
  }
}
