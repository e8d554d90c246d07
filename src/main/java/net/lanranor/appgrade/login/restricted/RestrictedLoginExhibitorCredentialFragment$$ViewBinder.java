/*
 * Wires RestrictedLoginExhibitorCredentialFragment to its layout through ButterKnife. After the
 * parent binder's bindings, it binds the credential EditText and gives the continue button a
 * debounced listener that calls configLoginButtonListener. findRequiredView fails when either id
 * is missing from the layout. unbind calls the parent first and then clears the field.
 */
package net.lanranor.appgrade.login.restricted;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.appgrade.login.LoginExhibitorCredentialFragment$$ViewBinder;

public class RestrictedLoginExhibitorCredentialFragment$$ViewBinder<T extends RestrictedLoginExhibitorCredentialFragment> extends LoginExhibitorCredentialFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    target.mExhibitorCredential = finder.castView(view, R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    view = finder.findRequiredView(source, R.id.login_exhibitor_continue_button, "method 'configLoginButtonListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.configLoginButtonListener();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the reference keeps the fragment from holding the view after unbinding.
    target.mExhibitorCredential = null;
  }
}
