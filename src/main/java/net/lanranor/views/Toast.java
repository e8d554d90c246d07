package net.lanranor.views;

import android.content.Context;

/**
 * Thin wrapper around the platform toast, so the app can keep the familiar
 * Toast.makeText(...).show() calls through its own type.
 */
public class Toast {

    /**
     * The values equal the platform constants, so durations pass through unchanged.
     */
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private final android.widget.Toast mToast;

    /**
     * Instances come only from makeText, so mToast is never null.
     */
    private Toast(android.widget.Toast toast) {
        mToast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public void show() {
        mToast.show();
    }
}
