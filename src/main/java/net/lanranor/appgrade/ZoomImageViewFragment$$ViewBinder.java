/*
 * Fills the image and progress bar fields of a ZoomImageViewFragment from the views with the
 * canvas and progress_bar ids, and unbind sets both fields back to null.
 */
package net.lanranor.appgrade;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredProgressBar;

import uk.co.senab.photoview.PhotoView;

public class ZoomImageViewFragment$$ViewBinder<T extends net.lanranor.appgrade.ZoomImageViewFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both views are required, so a layout missing either id makes bind fail.
        view = finder.findRequiredView(source, R.id.canvas, "field 'mZoomImageView'");
        target.mZoomImageView = finder.castView(view, R.id.canvas, "field 'mZoomImageView'");
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    }

    @Override public void unbind(T target) {
        target.mZoomImageView = null;
        target.mProgressBar = null;
    }
}
