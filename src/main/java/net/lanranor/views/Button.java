package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * Button filled with the button colour, the pressed colour while pressed and the disabled colour
 * while disabled, with white text.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        applyColors();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    private void applyColors() {
        StateListDrawable background = new StateListDrawable();
        // The first matching state wins. Disabled precedes pressed, so a disabled button never
        // looks pressed. The empty default set must stay last.
        background.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(AppgradeApplication.disabledColor));
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(AppgradeApplication.pressedColor));
        background.addState(new int[]{}, new ColorDrawable(AppgradeApplication.buttonColor));
        // A colour drawable has no padding, so the padding of the default background stays.
        setBackground(background);
        // The text stays white in every state, including disabled.
        setTextColor(Color.WHITE);
    }
}
