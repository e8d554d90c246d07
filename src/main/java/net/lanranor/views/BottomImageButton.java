package net.lanranor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * Icon button of the bottom tool bars; the icon takes the button colour, or the disabled colour
 * while the button is disabled.
 */
public class BottomImageButton extends AppCompatImageButton {

    public BottomImageButton(Context context) {
        super(context);
        // After the super constructor, isEnabled() already reflects android:enabled from the
        // layout.
        applyColor(isEnabled());
    }

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor(isEnabled());
    }

    public BottomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColor(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The colour follows every later setEnabled call, not only the state the button was
        // created in.
        applyColor(enabled);
    }

    private void applyColor(boolean enabled) {
        setColorFilter(enabled ? AppgradeApplication.buttonColor : AppgradeApplication.disabledColor);
    }
}
