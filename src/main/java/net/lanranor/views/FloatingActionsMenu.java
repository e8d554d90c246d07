package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Floating action menu whose expand button is painted in the main colour. The library reads that
 * colour only from layout attributes and repaints the button from its own fields, so the fields
 * are set before the button is repainted.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context) {
        super(context);
        applyColors();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors();
    }

    private void applyColors() {
        try {
            // If the first field is set and the second fails, the button is still not repainted.
            setColorField("mAddButtonColorNormal", AppgradeApplication.mainColor);
            setColorField("mAddButtonColorPressed", AppgradeApplication.pressedColor);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            // The expand button then keeps the colours from the layout.
            return;
        }

        // The super constructor must already have added the expand button with this id, or the
        // cast result is null.
        com.getbase.floatingactionbutton.FloatingActionButton addButton =
                (com.getbase.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab_expand_menu_button);
        // Any colour change makes the button repaint itself from the fields set above.
        addButton.setColorNormal(AppgradeApplication.mainColor);
        addButton.setColorPressed(AppgradeApplication.pressedColor);
    }

    private void setColorField(String name, int color) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField sees only fields declared on the named class. The library class is
        // named directly, since getClass() would return this subclass.
        Field field = com.getbase.floatingactionbutton.FloatingActionsMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(this, color);
    }
}
