package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /**
     * True when the text is not empty and is not an e-mail address. An empty address is not
     * invalid: whether the field is required is checked separately.
     */
    public static boolean isInvalid(CharSequence email) {
        // TextUtils.isEmpty is also true for null, so null counts as valid here.
        return !TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
