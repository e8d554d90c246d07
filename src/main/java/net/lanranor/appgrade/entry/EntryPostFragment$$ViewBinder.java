/*
 * Wires the post fragment's four views to its fields and its image and send buttons to its click
 * methods, then clears those fields on unbind. bind looks up each view by id in source, lets the
 * finder fail if a required view is missing, and casts it into the target field. For the two
 * buttons, the same looked-up view also gets a listener that calls imageOnClickListener or
 * sendOnClickListener.
 */
package net.lanranor.appgrade.entry;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class EntryPostFragment$$ViewBinder<T extends net.lanranor.appgrade.entry.EntryPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    target.mContentTextView = finder.castView(view, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    view = finder.findRequiredView(source, R.id.timeline_post_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.timeline_post_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.timeline_post_image_button, "field 'mImageButton' and method 'imageOnClickListener'");
    target.mImageButton = finder.castView(view, R.id.timeline_post_image_button, "field 'mImageButton'");
    // ButterKnife's DebouncingOnClickListener ignores a click that follows another too quickly,
    // which keeps a double tap from triggering the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imageOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.timeline_post_send_button, "field 'mSendButton' and method 'sendOnClickListener'");
    target.mSendButton = finder.castView(view, R.id.timeline_post_send_button, "field 'mSendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendOnClickListener();
      }
    });
  }

  /**
   * Only the four fields are nulled; the listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mContentTextView = null;
    target.mImageView = null;
    target.mImageButton = null;
    target.mSendButton = null;
  }
}
