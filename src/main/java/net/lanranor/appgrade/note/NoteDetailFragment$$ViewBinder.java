/*
 * Wires the views of a NoteDetailFragment layout onto the fragment's fields and click methods, and
 * clears them again. bind looks up each view by id in the source and fails if one is missing. It
 * casts each view to the field's type, and for three views it installs a click listener that calls
 * the fragment's handler. unbind nulls the five fields so the fragment holds no view after its
 * layout is gone.
 */
package net.lanranor.appgrade.note;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NoteDetailFragment$$ViewBinder<T extends net.lanranor.appgrade.note.NoteDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.note_content, "field 'mNoteContent'");
    target.mNoteContent = finder.castView(view, R.id.note_content, "field 'mNoteContent'");
    // The image holder is both stored and made clickable, so one lookup serves the field and the
    // listener. The description names both for the error message raised when the view is absent.
    view = finder.findRequiredView(source, R.id.image_holder, "field 'mPhotoHolder' and method 'setPhotoHolderOnClickListener'");
    target.mPhotoHolder = finder.castView(view, R.id.image_holder, "field 'mPhotoHolder'");
    // DebouncingOnClickListener drops a click that follows right after another, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setPhotoHolderOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.attaches, "field 'mAttaches'");
    target.mAttaches = finder.castView(view, R.id.attaches, "field 'mAttaches'");
    view = finder.findRequiredView(source, R.id.multiple_actions, "field 'mFloatingActionsMenu'");
    target.mFloatingActionsMenu = finder.castView(view, R.id.multiple_actions, "field 'mFloatingActionsMenu'");
    view = finder.findRequiredView(source, R.id.attach_exhibitor, "field 'mAttach' and method 'mAttachExhibitorOnClickListener'");
    target.mAttach = finder.castView(view, R.id.attach_exhibitor, "field 'mAttach'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mAttachExhibitorOnClickListener();
      }
    });
    // The photo button has no field; it is looked up only to attach the listener that starts the
    // permission checks before the camera.
    view = finder.findRequiredView(source, R.id.image_photo, "method 'setPhotoButtonOnClickListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setPhotoButtonOnClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNoteContent = null;
    target.mPhotoHolder = null;
    target.mAttaches = null;
    target.mFloatingActionsMenu = null;
    target.mAttach = null;
  }
}
