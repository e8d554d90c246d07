/*
 * Decomposes text to Unicode NFD, so "é" becomes "e" plus a combining accent. Null passes through,
 * and on older platforms the input comes back unchanged.
 */
package net.lanranor.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.Normalizer;

@SuppressLint("NewApi")
public class StringNormalizer {

    public static String normalize(String string) {
        if(string != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            string = Normalizer.normalize(string, Normalizer.Form.NFD);
        }
        return string;
    }
}
