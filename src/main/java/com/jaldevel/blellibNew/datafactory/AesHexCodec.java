/*
 * Decrypts hex-encoded data with AES in ECB mode and no padding. decryptHex uppercases the text
 * and turns it into bytes with hexToBytes, which builds each byte from two characters through
 * nibbleOf. It then decrypts those bytes with a key made from the key string's bytes, and returns
 * null if any step throws.
 */
package com.jaldevel.blellibNew.datafactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCodec {

    public byte[] decryptHex(String hex, String key) {
        byte[] decryptFrom;
        try {
            // The text is uppercased because nibbleOf only finds the digits 0-9 and A-F.
            decryptFrom = hexToBytes(hex.toUpperCase());

            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            // The key string's bytes must make a valid AES key length of 16, 24 or 32 bytes, or
            // init throws and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            // With NoPadding the input must be a whole number of 16-byte blocks, or doFinal throws
            // and null is returned.
            return cipher.doFinal(decryptFrom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] hexToBytes(String hexStr){
        // An odd trailing character is dropped, so "ABC" gives the single byte 0xAB.
        int len = hexStr.length() / 2;
        byte[] buf = new byte[len];
        char[] arr = hexStr.toCharArray();
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            buf[i] = (byte) ((nibbleOf(arr[index]) << 4) | nibbleOf(arr[index + 1]));
        }
        return buf;
    }



    public byte nibbleOf(char c){
        // Returns the digit's position in the alphabet, so 'C' gives 12; a character not in it
        // gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
