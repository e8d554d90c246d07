/*
 * Keeps the pressed and disabled colours and the state handling of the borderless button, and
 * changes only the colour shown while enabled and not pressed.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * Borderless button whose text takes the main colour instead of the button colour.
 */
public class BorderlessMainColorButton extends BorderlessButton {

    public BorderlessMainColorButton(Context context) {
        super(context);
    }

    public BorderlessMainColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderlessMainColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalColor() {
        // Runs inside the base constructor before this class's constructor returns, so it reads
        // only the static app colour.
        return AppgradeApplication.mainColor;
    }
}
