/*
 * Connects ContainerCodeNotFoundFragment to its layout. bind looks up each required view by id in
 * the source, casts it and stores it in the matching fragment field. For three ids it also
 * attaches a debouncing click listener that calls the fragment's handler. unbind sets the stored
 * fields back to null.
 */
package net.lanranor.appgrade.container;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class ContainerCodeNotFoundFragment$$ViewBinder<T extends ContainerCodeNotFoundFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and the method where there is one, so a missing view
    // is reported by that name.
    view = finder.findRequiredView(source, R.id.container_search_layout, "field 'mContainerSearchLayout'");
    target.mContainerSearchLayout = finder.castView(view, R.id.container_search_layout, "field 'mContainerSearchLayout'");
    view = finder.findRequiredView(source, R.id.container_search_input, "field 'mContainerSearchInput'");
    target.mContainerSearchInput = finder.castView(view, R.id.container_search_input, "field 'mContainerSearchInput'");
    view = finder.findRequiredView(source, R.id.container_search_cancel_button, "field 'mContainerSearchCancelButton' and method 'backToContainerHome'");
    target.mContainerSearchCancelButton = finder.castView(view, R.id.container_search_cancel_button, "field 'mContainerSearchCancelButton'");
    // This view is both a field and a click target, so the listener goes on the view just found.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.backToContainerHome();
      }
    });
    view = finder.findRequiredView(source, R.id.container_search_passcode_not_found, "field 'mContainerSearchPasscodeNotFound'");
    target.mContainerSearchPasscodeNotFound = finder.castView(view, R.id.container_search_passcode_not_found, "field 'mContainerSearchPasscodeNotFound'");
    view = finder.findRequiredView(source, R.id.container_search_passcode_description, "field 'mContainerSearchPasscodeDescription'");
    target.mContainerSearchPasscodeDescription = finder.castView(view, R.id.container_search_passcode_description, "field 'mContainerSearchPasscodeDescription'");
    // The tip text is likewise both a field and the trigger for openEventList.
    view = finder.findRequiredView(source, R.id.container_search_tip_description, "field 'mContainerSearchTipDescription' and method 'openEventList'");
    target.mContainerSearchTipDescription = finder.castView(view, R.id.container_search_tip_description, "field 'mContainerSearchTipDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.openEventList();
      }
    });
    // The arrow view has a click handler but no field, so it is only looked up here.
    view = finder.findRequiredView(source, R.id.container_search_arrow, "method 'searchArrowButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.searchArrowButton();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mContainerSearchLayout = null;
    target.mContainerSearchInput = null;
    target.mContainerSearchCancelButton = null;
    target.mContainerSearchPasscodeNotFound = null;
    target.mContainerSearchPasscodeDescription = null;
    target.mContainerSearchTipDescription = null;
  }
}
