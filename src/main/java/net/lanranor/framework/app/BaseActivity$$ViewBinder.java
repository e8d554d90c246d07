/*
 * Binds BaseActivity's mBannerView field to the view with id banner_frame and sets it back to null
 * on unbind; findRequiredView fails when the layout has no such view.
 */
package net.lanranor.framework.app;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class BaseActivity$$ViewBinder<T extends net.lanranor.framework.app.BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_frame, "field 'mBannerView'");
    target.mBannerView = view;
  }

  @Override public void unbind(T target) {
    target.mBannerView = null;
  }
}
