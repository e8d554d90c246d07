/*
 * Binds MainActivity's layout views to its @Bind fields and wires the back-to-home click, then
 * clears those fields again on unbind. bind first lets the base binder fill the inherited fields.
 * It then finds each view by id in the source, casts it to the field's type and stores it. unbind
 * nulls the same seven fields after the base binder has run. bind must be called once the
 * activity's content view is set, because every lookup here is required.
 */
package net.lanranor.appgrade.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity$$ViewBinder;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base class's fields are bound first, so inherited views are ready before the
        // subclass's own.
        super.bind(finder, target, source);

        View view;
        // The text names the field in the error raised when this id cannot be found in the source.
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
        view = finder.findRequiredView(source, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
        target.mLeftNavigationViewContainer = finder.castView(view, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
        view = finder.findRequiredView(source, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
        target.mRightNavigationViewContainer = finder.castView(view, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
        view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftNavigationView'");
        target.mLeftNavigationView = finder.castView(view, R.id.left_drawer, "field 'mLeftNavigationView'");
        view = finder.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
        target.mContentFrame = finder.castView(view, R.id.content_frame, "field 'mContentFrame'");
        // This view feeds both a field and a click handler, so the lookup message names both uses.
        view = finder.findRequiredView(source, R.id.back_to_home_button, "field 'mBackToHomeButton' and method 'backParentEventClickListener'");
        target.mBackToHomeButton = finder.castView(view, R.id.back_to_home_button, "field 'mBackToHomeButton'");
        // The debouncing listener collapses taps in quick succession, so a burst of taps does not
        // run the event change more than once.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.backParentEventClickListener();
            }
          });
        view = finder.findRequiredView(source, R.id.back_top_parent_layout, "field 'mBackTopParentLayout'");
        // There is no cast here because the field is declared as a plain View.
        target.mBackTopParentLayout = view;
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Nulling every bound field drops the activity's references to its views once it is
        // unbound.
        target.mDrawerLayout = null;
        target.mLeftNavigationViewContainer = null;
        target.mRightNavigationViewContainer = null;
        target.mLeftNavigationView = null;
        target.mContentFrame = null;
        target.mBackToHomeButton = null;
        target.mBackTopParentLayout = null;
    }
}
