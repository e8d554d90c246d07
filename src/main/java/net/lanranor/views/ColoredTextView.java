package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.BitmapUtils;

/**
 * TextView whose text and compound drawables take the list section colour, or the disabled
 * colour while the view is disabled. A later setTextColor call still overrides the text colour.
 */
public class ColoredTextView extends AppCompatTextView {

    public ColoredTextView(Context context) {
        super(context);
        applyColor(isEnabled());
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor(isEnabled());
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColor(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The requested state is passed on rather than reread, so the colour matches the new
        // state.
        applyColor(enabled);
    }

    /**
     * Drawables set later, for example with setCompoundDrawablesWithIntrinsicBounds, are tinted
     * too.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // isEnabled() picks the disabled colour for drawables set while the view is disabled.
        tintDrawables(getColor(isEnabled()));
    }

    private void applyColor(boolean enabled) {
        int color = getColor(enabled);
        // A single colour replaces any colour state list the layout gave the text.
        setTextColor(color);
        tintDrawables(color);
    }

    private void tintDrawables(int color) {
        BitmapUtils.tintCompoundColoredDrawables(this, color);
        // Start and end drawables from a layout are placed only once the layout direction is
        // known, so they are tinted through the relative getter.
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            // A side without a drawable is null and is skipped.
            if (drawable != null) {
                // mutate() keeps drawables shared with other views untinted. SRC_ATOP colours only
                // the opaque pixels.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private int getColor(boolean enabled) {
        return enabled ? AppgradeApplication.listSectionColor : AppgradeApplication.disabledColor;
    }
}
