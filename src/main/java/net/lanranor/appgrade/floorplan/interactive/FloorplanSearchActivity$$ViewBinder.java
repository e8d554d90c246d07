/*
 * Puts the tabs strip and the pages pager of a FloorplanSearchActivity layout into its two fields,
 * failing with the quoted field description if either view is missing. unbind sets both fields
 * back to null.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class FloorplanSearchActivity$$ViewBinder<T extends FloorplanSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.pages, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
