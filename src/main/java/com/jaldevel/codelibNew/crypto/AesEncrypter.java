/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding, keyed by the first 16 characters of a
 * string.
 */
package com.jaldevel.codelibNew.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncrypter {

    public static byte[] encrypt(byte[] data, String key)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // A null key or one under 16 characters yields null instead of an exception.
        if (key == null)
            return null;
        if (key.length() < 16) {
            return null;
        }
        if (key.length() > 16) {
            key = key.substring(0, 16);
        }
        // Non-ASCII characters make the UTF-8 key longer than 16 bytes, which changes the AES key
        // size or fails with InvalidKeyException.
        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // Output is the input rounded up to the next multiple of 16, with a full extra block when
        // already a multiple: 5 bytes give 16, and 16 give 32.
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

}
