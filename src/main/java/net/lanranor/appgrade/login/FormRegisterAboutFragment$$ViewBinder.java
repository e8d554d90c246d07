/*
 * Binds the about-you registration fragment's eleven view fields and attaches a debounced click
 * handler to its register button. The views fall into a title and description, four title/input
 * pairs (phone, info, job title, company) and the button. Unbind clears every field it set.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment$$ViewBinder<T extends FormRegisterAboutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails when its id is missing, so the layout must contain all eleven
   * views, including inputs the fragment may later leave hidden.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aboutTitle, "field 'mRegisterTitle'");
    target.mRegisterTitle = finder.castView(view, R.id.aboutTitle, "field 'mRegisterTitle'");
    view = finder.findRequiredView(source, R.id.aboutDescription, "field 'mRegisterDescription'");
    target.mRegisterDescription = finder.castView(view, R.id.aboutDescription, "field 'mRegisterDescription'");
    // Each input has a separate title view. The fragment sets both to visible together and appends
    // "*" to the title when the field is required.
    view = finder.findRequiredView(source, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    target.mRegisterPhoneTitle = finder.castView(view, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'mRegisterPhone'");
    target.mRegisterPhone = finder.castView(view, R.id.register_phone, "field 'mRegisterPhone'");
    view = finder.findRequiredView(source, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    target.mRegisterInfoTitle = finder.castView(view, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    view = finder.findRequiredView(source, R.id.register_info, "field 'mRegisterInfo'");
    target.mRegisterInfo = finder.castView(view, R.id.register_info, "field 'mRegisterInfo'");
    view = finder.findRequiredView(source, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    target.mRegisterJobTitleTitle = finder.castView(view, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mRegisterJobTitle'");
    target.mRegisterJobTitle = finder.castView(view, R.id.register_job_title, "field 'mRegisterJobTitle'");
    view = finder.findRequiredView(source, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    target.mRegisterCompanyTitle = finder.castView(view, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    view = finder.findRequiredView(source, R.id.register_company, "field 'mRegisterCompany'");
    target.mRegisterCompany = finder.castView(view, R.id.register_company, "field 'mRegisterCompany'");
    // The register button is bound both as a field and as the click source, so its message names
    // the field and the method.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // Debouncing ignores quick repeat taps, so a burst of taps builds and submits the registration
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.registerUserOnClickListener();
        }
      });
  }

  /**
   * Clears only the fields; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.mRegisterTitle = null;
    target.mRegisterDescription = null;
    target.mRegisterPhoneTitle = null;
    target.mRegisterPhone = null;
    target.mRegisterInfoTitle = null;
    target.mRegisterInfo = null;
    target.mRegisterJobTitleTitle = null;
    target.mRegisterJobTitle = null;
    target.mRegisterCompanyTitle = null;
    target.mRegisterCompany = null;
    target.mRegisterButton = null;
  }
}
