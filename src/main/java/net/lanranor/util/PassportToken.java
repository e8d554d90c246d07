/*
 * Builds a token by AES-CBC encrypting "eventSlug:v1_1:userId" with a fixed key and a random IV,
 * then Base64-encoding the IV followed by the ciphertext. Any exception yields an empty string.
 */
package net.lanranor.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lanranor.AppgradeApplication;

public class PassportToken {

    public static String getPassportToken(String userId) {
        // Uses the current event when no slug is given.
        return getPassportToken(userId, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getPassportToken(String userId, String eventSlug) {

        String plaintext = eventSlug + ":v1_1:" + userId;
        String passportToken = "";

        try {
            SecretKeySpec key = new SecretKeySpec("REPLACE_WITH_32_CHAR_PASSPORTKEY".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The cipher generates its own IV at init. It is read back and placed ahead of the
            // ciphertext so the token carries what decryption needs.
            byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            byte[] cipherText = cipher.doFinal(plaintext.getBytes());
            byte[] ivCipherText = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, ivCipherText, 0, iv.length);
            System.arraycopy(cipherText, 0, ivCipherText, iv.length, cipherText.length);

            // Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
            passportToken = Base64.encodeToString(ivCipherText, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return passportToken;
    }
}
