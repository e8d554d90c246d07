/*
 * Every constructor ends in the three-argument one, which reads the app-wide colours from
 * AppgradeApplication once and turns them into one text colour list. Subclasses change only the
 * colour for the normal state, by overriding getNormalColor.
 */
package net.lanranor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Flat button without border or fill; its text takes the button colour, the pressed colour
 * while pressed and the disabled colour while disabled.
 */
public class BorderlessButton extends AppCompatButton {

    public BorderlessButton(Context context) {
        this(context, null);
    }

    public BorderlessButton(Context context, AttributeSet attrs) {
        // The theme's borderlessButtonStyle attribute supplies the default style when a layout
        // gives none.
        this(context, attrs, R.attr.borderlessButtonStyle);
    }

    public BorderlessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getNormalColor is called from inside this constructor, so a subclass override runs
        // before the subclass constructor body and may read only static state.
        setTextColor(textColors(getNormalColor()));
    }

    protected int getNormalColor() {
        return AppgradeApplication.buttonColor;
    }

    static ColorStateList textColors(int normalColor) {
        // ColorStateList uses the first entry that matches, so order matters: a disabled button
        // that is also pressed gets the disabled colour, and the empty set last matches every
        // other state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                AppgradeApplication.disabledColor,
                AppgradeApplication.pressedColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }
}
