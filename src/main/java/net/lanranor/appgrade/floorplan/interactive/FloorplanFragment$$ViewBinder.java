/*
 * Copies nine required views from an inflated floorplan layout into the public widget fields of a
 * FloorplanFragment, and releases them again. bind must run before the fragment touches any of
 * these fields. unbind returns every field to null, after which the fragment holds no reference to
 * those views.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.BottomImageButton;

public class FloorplanFragment$$ViewBinder<T extends FloorplanFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id goes through findRequiredView and then castView. The quoted field description is what
   * the Finder reports when a view is missing or has the wrong type, so a successful bind leaves
   * no field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.floorplan_route, "field 'floorplanRoute'");
    target.floorplanRoute = (LinearLayout) finder.castView(view, R.id.floorplan_route, "field 'floorplanRoute'");
    view = finder.findRequiredView(source, R.id.floorplan_navigation, "field 'floorplanNavigation'");
    target.floorplanNavigation = (LinearLayout) finder.castView(view, R.id.floorplan_navigation, "field 'floorplanNavigation'");
    view = finder.findRequiredView(source, R.id.from, "field 'editFrom'");
    target.editFrom = (EditText) finder.castView(view, R.id.from, "field 'editFrom'");
    view = finder.findRequiredView(source, R.id.to, "field 'editTo'");
    target.editTo = (EditText) finder.castView(view, R.id.to, "field 'editTo'");
    view = finder.findRequiredView(source, R.id.make_route, "field 'makeRoute'");
    target.makeRoute = (ImageButton) finder.castView(view, R.id.make_route, "field 'makeRoute'");
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = (BottomImageButton) finder.castView(view, R.id.search_button, "field 'searchButton'");
    view = finder.findRequiredView(source, R.id.route_button, "field 'routeButton'");
    target.routeButton = (BottomImageButton) finder.castView(view, R.id.route_button, "field 'routeButton'");
    view = finder.findRequiredView(source, R.id.filter_button, "field 'filterButton'");
    target.filterButton = (BottomImageButton) finder.castView(view, R.id.filter_button, "field 'filterButton'");
    view = finder.findRequiredView(source, R.id.clear_button, "field 'clearButton'");
    target.clearButton = (BottomImageButton) finder.castView(view, R.id.clear_button, "field 'clearButton'");
  }

  /**
   * Clears the same nine fields that bind fills, so a field added to bind must be added here too.
   */
  @Override public void unbind(T target) {
    target.floorplanRoute = null;
    target.floorplanNavigation = null;
    target.editFrom = null;
    target.editTo = null;
    target.makeRoute = null;
    target.searchButton = null;
    target.routeButton = null;
    target.filterButton = null;
    target.clearButton = null;
  }
}
