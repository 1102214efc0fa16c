/*
 * Turns strings into UTF-8 bytes, enciphers them and Base64-encodes the result on one line, and
 * decrypt reverses those steps. Both public methods build their Cipher through cipher(), so they
 * always share key and algorithm. Any failure, such as null input, is logged and returned as null
 * rather than thrown, so callers must check for null.
 */
package com.obmelio.jp.newremotelwa;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The scheme that the remote apps share for what passes between them and this app:
 * AES with a fixed key, the cipher text as Base64.
 */
public class Encrypt {
    private static final String TAG = "Encrypt";
    private static final String ALGORITHM = "AES";
    private static final byte[] KEY = "ObmelioNewRemote".getBytes(StandardCharsets.UTF_8);

    private Encrypt() {}

    public static String encrypt(String text) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "Encrypt failure: " + e);
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            // Base64.DEFAULT also accepts line-wrapped input, so it reads what encrypt writes with
            // NO_WRAP and more. Bad Base64 or bad padding throws, and the catch turns that into
            // null.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Decrypt failure: " + e);
            return null;
        }
    }

    /**
     * A new Cipher on each call means neither public method depends on state that the other left
     * behind.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
        return cipher;
    }
}
