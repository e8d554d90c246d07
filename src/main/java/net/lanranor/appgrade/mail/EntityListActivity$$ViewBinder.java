/*
 * Looks up each required view of the participant picker screen by its resource id and stores it,
 * cast to its declared widget type, in the matching field of EntityListActivity. `unbind` clears
 * the same seven fields again. `bind` has to run after the layout is set on the source, because
 * every lookup is required and a missing id fails the bind.
 */
package net.lanranor.appgrade.mail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredTextView;

public class EntityListActivity$$ViewBinder<T extends EntityListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed by a cast to the field's type, so a view in the layout with the right
   * id but the wrong widget class also fails here. The text passed along names the field in that
   * error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = (LinearLayout) finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.entity_selected_names, "field 'mSelectedNames'");
    target.mSelectedNames = (TextView) finder.castView(view, R.id.entity_selected_names, "field 'mSelectedNames'");
    view = finder.findRequiredView(source, R.id.recycler_entity_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_entity_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = (LinearLayout) finder.castView(view, R.id.empty_layout, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = (ColoredTextView) finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = (TextView) finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = (ImageView) finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
  }

  /**
   * Drops the references to the views so the activity no longer holds them once the layout is
   * released.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mSelectedNames = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
  }
}
