/*
 * Binds the registration form's views to fields on the target fragment and wires up its click
 * handlers. Each view is looked up in the source by its resource id, cast to the field's type, and
 * stored on the target. Three of those views also get debounced click listeners: the LinkedIn
 * import button, the register button and the terms-site link. The description string passed with
 * each lookup is what appears in the error if the view is absent. unbind nulls the same twelve
 * fields, so the target stops holding views once they are gone.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormRegisterUserFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormRegisterUserFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Order matters only per view: a field is assigned right after its lookup, and the same local
   * view is then reused to attach that view's listener before the next lookup replaces it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is not in the source, so every
    // field below is non-null after bind returns.
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    // One lookup serves both the field and the click method, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap cannot launch two LinkedIn logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerWithLinkedInOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_name_title, "field 'mRegisterNameTitle'");
    target.mRegisterNameTitle = finder.castView(view, R.id.register_name_title, "field 'mRegisterNameTitle'");
    view = finder.findRequiredView(source, R.id.register_name, "field 'mRegisterName'");
    target.mRegisterName = finder.castView(view, R.id.register_name, "field 'mRegisterName'");
    view = finder.findRequiredView(source, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    target.mRegisterEmailTitle = finder.castView(view, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    view = finder.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail'");
    target.mRegisterEmail = finder.castView(view, R.id.register_email, "field 'mRegisterEmail'");
    view = finder.findRequiredView(source, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    target.mRegisterPasswordTitle = finder.castView(view, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'mRegisterPassword'");
    target.mRegisterPassword = finder.castView(view, R.id.register_password, "field 'mRegisterPassword'");
    // The resource id and the field name differ in spelling; both are used as they stand.
    view = finder.findRequiredView(source, R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'");
    target.mTermsOfUseCheckbox = finder.castView(view, R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // Debounced for the same reason, so registration is not submitted twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    target.mRegisterLoginTermsDescription = finder.castView(view, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    view = finder.findRequiredView(source, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite' and method 'openTermsOfUseSite'");
    target.mRegisterLoginTermsSite = finder.castView(view, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openTermsOfUseSite();
      }
    });
  }

  /**
   * Clears every field set in bind, and nothing else; listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mRegisterNameTitle = null;
    target.mRegisterName = null;
    target.mRegisterEmailTitle = null;
    target.mRegisterEmail = null;
    target.mRegisterPasswordTitle = null;
    target.mRegisterPassword = null;
    target.mTermsOfUseCheckbox = null;
    target.mRegisterButton = null;
    target.mRegisterLoginTermsDescription = null;
    target.mRegisterLoginTermsSite = null;
  }
}
