/*
 * Wires the register form's views into a FormRegisterFragment and releases them again. bind looks
 * up each view by id in the source, casts it to the type of the matching field and stores it on
 * the target. It also attaches click handlers to the LinkedIn and register buttons that call back
 * into the fragment. unbind nulls every field that bind set, so bind must run after the layout is
 * inflated and before the fragment reads any of these fields.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Generic over T so subclasses of FormRegisterFragment are bound with the same fields; every field
 * written here must be reachable from this package.
 */
public class FormRegisterFragment$$ViewBinder<T extends FormRegisterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, which is why each setOnClickListener call sits
    // directly after the find for its own button.
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the layout, so
    // every id used below must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    // castView converts to the field's declared type, here a RelativeLayout; a layout element of
    // another type also makes binding fail.
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    // The description names both a field and a method because this one view feeds two bindings.
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the
        // main thread, so a rapid double tap starts one sign-in, not two.
        @Override
        public void doClick(
          View p0
        ) {

          target.registerWithLinkedInOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.register_name_title, "field 'mNameTitle'");
    target.mNameTitle = finder.castView(view, R.id.register_name_title, "field 'mNameTitle'");
    view = finder.findRequiredView(source, R.id.register_name_field, "field 'mNameField'");
    target.mNameField = finder.castView(view, R.id.register_name_field, "field 'mNameField'");
    view = finder.findRequiredView(source, R.id.register_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.register_info_title, "field 'mInfoTitle'");
    view = finder.findRequiredView(source, R.id.register_info_field, "field 'mInfoField'");
    target.mInfoField = finder.castView(view, R.id.register_info_field, "field 'mInfoField'");
    view = finder.findRequiredView(source, R.id.register_company_title, "field 'mCompanyTitle'");
    target.mCompanyTitle = finder.castView(view, R.id.register_company_title, "field 'mCompanyTitle'");
    view = finder.findRequiredView(source, R.id.register_company_field, "field 'mCompanyField'");
    target.mCompanyField = finder.castView(view, R.id.register_company_field, "field 'mCompanyField'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mJobTitle'");
    target.mJobTitle = finder.castView(view, R.id.register_job_title, "field 'mJobTitle'");
    view = finder.findRequiredView(source, R.id.register_job_field, "field 'mJobField'");
    target.mJobField = finder.castView(view, R.id.register_job_field, "field 'mJobField'");
    view = finder.findRequiredView(source, R.id.register_phone_title, "field 'mPhoneTitle'");
    target.mPhoneTitle = finder.castView(view, R.id.register_phone_title, "field 'mPhoneTitle'");
    view = finder.findRequiredView(source, R.id.register_phone_field, "field 'mPhoneField'");
    target.mPhoneField = finder.castView(view, R.id.register_phone_field, "field 'mPhoneField'");
    view = finder.findRequiredView(source, R.id.register_email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.castView(view, R.id.register_email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.register_email_field, "field 'mEmailField'");
    target.mEmailField = finder.castView(view, R.id.register_email_field, "field 'mEmailField'");
    // The generic id card_view maps to the card that holds both password fields; the fragment
    // hides it as a whole in edit mode.
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardViewPassword'");
    target.mCardViewPassword = finder.castView(view, R.id.card_view, "field 'mCardViewPassword'");
    view = finder.findRequiredView(source, R.id.register_password_title, "field 'mPasswordTitle'");
    target.mPasswordTitle = finder.castView(view, R.id.register_password_title, "field 'mPasswordTitle'");
    view = finder.findRequiredView(source, R.id.register_password_field, "field 'mPasswordField'");
    target.mPasswordField = finder.castView(view, R.id.register_password_field, "field 'mPasswordField'");
    view = finder.findRequiredView(source, R.id.register_password2_title, "field 'mPassword2Title'");
    target.mPassword2Title = finder.castView(view, R.id.register_password2_title, "field 'mPassword2Title'");
    view = finder.findRequiredView(source, R.id.register_password2_field, "field 'mPassword2Field'");
    target.mPassword2Field = finder.castView(view, R.id.register_password2_field, "field 'mPassword2Field'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {

          target.registerUserOnClickListener();
        }
      });
  }

  /**
   * Drops the view references so the fragment stops holding the view tree; the click listeners set
   * in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    // Nulls the same twenty fields that bind assigns, so a field added to bind needs a matching
    // line here.
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mNameTitle = null;
    target.mNameField = null;
    target.mInfoTitle = null;
    target.mInfoField = null;
    target.mCompanyTitle = null;
    target.mCompanyField = null;
    target.mJobTitle = null;
    target.mJobField = null;
    target.mPhoneTitle = null;
    target.mPhoneField = null;
    target.mEmailTitle = null;
    target.mEmailField = null;
    target.mCardViewPassword = null;
    target.mPasswordTitle = null;
    target.mPasswordField = null;
    target.mPassword2Title = null;
    target.mPassword2Field = null;
    target.mRegisterButton = null;
  }
}
