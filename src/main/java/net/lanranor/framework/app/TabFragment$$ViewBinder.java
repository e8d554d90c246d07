/*
 * Connects the views of an inflated tab-pager layout to the fields of a TabFragment and routes
 * clicks on the floating button to its openFloatingButton method. bind looks up each required view
 * by id in the source, casts it to the field's type and stores it on the target. unbind sets the
 * same seven fields back to null, so the fragment must not touch them after unbind until bind runs
 * again.
 */
package net.lanranor.framework.app;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.util.CustomViewPager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;

public class TabFragment$$ViewBinder<T extends TabFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent from the source, findRequiredView fails with an error naming the field
    // from this string, so a layout lacking any of these seven ids cannot be bound.
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    // The description names both the field and the method because this one view feeds the field
    // and also gets the click handler below.
    view = finder.findRequiredView(source, R.id.tab_floating_button, "field 'mFloatingButton' and method 'openFloatingButton'");
    target.mFloatingButton = finder.castView(view, R.id.tab_floating_button, "field 'mFloatingButton'");
    // The debouncing listener drops repeat clicks that arrive close together, so a rapid double
    // tap calls openFloatingButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFloatingButton();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener attached in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mEmptyLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
    target.mFloatingButton = null;
  }
}
