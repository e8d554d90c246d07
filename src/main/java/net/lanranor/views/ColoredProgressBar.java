/*
 * Each constructor first lets ProgressBar build its drawables from the style, then tints the
 * indeterminate drawable once, so the main colour is read only at construction time.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import net.lanranor.AppgradeApplication;

/**
 * Progress spinner painted with the main colour.
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context) {
        super(context);
        applyColor();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColor();
    }

    /**
     * SRC_IN keeps the drawable's alpha, so its shape stays, and paints every visible pixel in the
     * main colour.
     */
    private void applyColor() {
        Drawable drawable = getIndeterminateDrawable();
        // A bar styled without an indeterminate drawable is left as it is.
        if (drawable != null) {
            // mutate() keeps the colour from reaching other spinners that share the drawable.
            drawable.mutate().setColorFilter(AppgradeApplication.mainColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
