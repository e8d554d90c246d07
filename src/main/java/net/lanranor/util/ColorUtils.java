package net.lanranor.util;

import android.graphics.Color;

public class ColorUtils {

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Multiply value component by your darkening factor
        hsv[2] *= 0.9f;
        color = Color.HSVToColor(hsv);
        return color;
    }
}
