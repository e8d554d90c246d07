/*
 * Binds FormAuthFragment's five view fields: bind looks each one up by id in the source, fails if
 * a view is absent, casts it and assigns the field, and unbind sets the same five fields back to
 * null.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class FormAuthFragment$$ViewBinder<T extends FormAuthFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used in the error raised when the view is missing or has the wrong
    // type.
    view = finder.findRequiredView(source, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
    target.mFrameLayout = finder.castView(view, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.form_auth_title, "field 'mFormAuthTitle'");
    target.mFormAuthTitle = finder.castView(view, R.id.form_auth_title, "field 'mFormAuthTitle'");
  }

  @Override public void unbind(T target) {
    target.mFrameLayout = null;
    target.mHeader = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mFormAuthTitle = null;
  }
}
