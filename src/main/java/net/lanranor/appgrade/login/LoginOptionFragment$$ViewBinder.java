/*
 * Binds the login choice screen's title, description and two buttons to the fragment's fields. The
 * visitor button calls `configLoginVisitorScreen` and the exhibitor button calls
 * `configLoginExpositorScreen`. Every view is required, so a missing id fails in `bind`, and
 * `unbind` nulls the five fields.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class LoginOptionFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginOptionFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.condenast.R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_button_visitor, "field 'mButtonLoginVisitor' and method 'configLoginVisitorScreen'");
    target.mButtonLoginVisitor = finder.castView(view, net.lanranor.R.id.login_button_visitor, "field 'mButtonLoginVisitor'");
    // This listener belongs to the visitor button. It must be registered before `view` is
    // reassigned to the exhibitor button two lines later.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.configLoginVisitorScreen();
      }
    });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_button_exhibitor, "field 'mButtonLoginExhibitor' and method 'configLoginExpositorScreen'");
    target.mButtonLoginExhibitor = finder.castView(view, net.lanranor.R.id.login_button_exhibitor, "field 'mButtonLoginExhibitor'");
    // Each button gets its own debouncing listener, so a double tap on either one switches content
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.configLoginExpositorScreen();
      }
    });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_title, "field 'mLoginMessageTitle'");
    target.mLoginMessageTitle = finder.castView(view, net.lanranor.R.id.login_message_title, "field 'mLoginMessageTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_description, "field 'mLoginMessageDescription'");
    target.mLoginMessageDescription = finder.castView(view, net.lanranor.R.id.login_message_description, "field 'mLoginMessageDescription'");
  }

  /**
   * Only the field references are cleared. Both click listeners remain on their button views.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mButtonLoginVisitor = null;
    target.mButtonLoginExhibitor = null;
    target.mLoginMessageTitle = null;
    target.mLoginMessageDescription = null;
  }
}
