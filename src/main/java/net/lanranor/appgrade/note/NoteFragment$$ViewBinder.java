/*
 * Looks up the note list's recycler view and empty-state views by id, failing if one is missing,
 * and casts each into its NoteFragment field. The floating button gets a debounced listener that
 * calls newNoteOnClickListener. unbind nulls the five view fields.
 */
package net.lanranor.appgrade.note;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NoteFragment$$ViewBinder<T extends net.lanranor.appgrade.note.NoteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    // The floating button is bound only for its click, so unbind has no field to clear for it.
    view = finder.findRequiredView(source, R.id.fab, "method 'newNoteOnClickListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newNoteOnClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
  }
}
