/*
 * Each constructor lets the library build the button from its attributes first, then sets the
 * normal, pressed and disabled colours, so colours given in a layout are replaced.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * Floating action button in the main colour, with the pressed and disabled colours of the app.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
        applyColors();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors();
    }

    /**
     * The colours are copied when the button is built; a later change to the AppgradeApplication
     * fields leaves existing buttons as they were.
     */
    private void applyColors() {
        setColorNormal(AppgradeApplication.mainColor);
        setColorPressed(AppgradeApplication.pressedColor);
        setColorDisabled(AppgradeApplication.disabledColor);
    }
}
