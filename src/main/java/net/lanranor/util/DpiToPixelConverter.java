package net.lanranor.util;

import android.content.Context;
import android.util.TypedValue;

public class DpiToPixelConverter {

    /**
     * Density-independent pixels to pixels for the screen of the context, e.g. 16 dp are 32 px on
     * a 2x screen.
     */
    public static int convert(Context context, int dp) {
        // The cast truncates, e.g. 3 dp at 1.5x is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
