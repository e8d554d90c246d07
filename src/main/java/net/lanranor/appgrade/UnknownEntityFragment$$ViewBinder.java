/*
 * Wires the three views of an UnknownEntityFragment. bind looks up each view by id in the source,
 * casts it to the field's type and stores it in the target, and unbind clears the same fields so
 * the fragment keeps no view references.
 */
package net.lanranor.appgrade;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.Button;
import net.lanranor.views.ColoredTextView;

public class UnknownEntityFragment$$ViewBinder<T extends net.lanranor.appgrade.UnknownEntityFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout without one of these ids makes binding fail, and
        // the quoted text names the field in that failure.
        view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.textViewTitle, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.textViewDescription, "field 'mDescription'");
        target.mDescription = finder.castView(view, R.id.textViewDescription, "field 'mDescription'");
        view = finder.findRequiredView(source, R.id.button_credential_redirect, "field 'mButtonRedirect'");
        target.mButtonRedirect = finder.castView(view, R.id.button_credential_redirect, "field 'mButtonRedirect'");
    }

    @Override public void unbind(T target) {
        target.mTitle = null;
        target.mDescription = null;
        target.mButtonRedirect = null;
    }
}
