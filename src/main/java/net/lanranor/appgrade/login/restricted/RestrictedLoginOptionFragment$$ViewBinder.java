/*
 * Connects the restricted login option buttons through ButterKnife after the parent binder runs.
 * The visitor button calls configLoginVisitorScreen and the exhibitor button calls
 * configLoginExpositorScreen. Each uses a DebouncingOnClickListener, so a quick double tap fires
 * once. No fields are bound here, so unbind only delegates to the parent.
 */
package net.lanranor.appgrade.login.restricted;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.appgrade.login.LoginOptionFragment$$ViewBinder;

public class RestrictedLoginOptionFragment$$ViewBinder<T extends RestrictedLoginOptionFragment> extends LoginOptionFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.login_button_visitor, "method 'configLoginVisitorScreen'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.configLoginVisitorScreen();
        }
      });
    view = finder.findRequiredView(source, R.id.login_button_exhibitor, "method 'configLoginExpositorScreen'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.configLoginExpositorScreen();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
