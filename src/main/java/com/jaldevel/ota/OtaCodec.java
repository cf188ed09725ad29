/*
 * Static conversions between byte arrays and strings around AES decryption. decryptToHex runs
 * AesHexCodec.decryptHex on a hex payload and reshapes the result with bytesToString and
 * hexToBytes. toHex, rangeToString and checksum convert or sum raw byte arrays independently.
 */
package com.jaldevel.ota;

import android.util.Log;

import com.jaldevel.blellibNew.datafactory.AesHexCodec;

public class OtaCodec {

    public static String defaultKey = "YOUR_DEFAULT_KEY_HERE";
    public static final String defaultPayload = "ff00aa000e0000000000000000000000020406".toUpperCase();

    private static final byte[] hexChars = "0123456789ABCDEF".getBytes();

    public static String decryptToHex(String payloadHex, String key) {
        AesHexCodec codec = new AesHexCodec();

        try {
            byte[] decryptedBytes = codec.decryptHex(payloadHex, key);
            String decryptString = OtaCodec.bytesToString(decryptedBytes);
            // Keeps at most the first 40 chars. hexToBytes below turns them into at most 20 bytes,
            // so the returned string has at most 20 chars, one per byte.
            if (decryptString.length() > 40) {
                decryptString = decryptString.substring(0, 40);
            }

            Log.i("OTAFactory", "DECRYPT_STRING -> " + decryptString);
            String hexString = OtaCodec.bytesToString(OtaCodec.hexToBytes(decryptString));
            Log.i("OTAFactory", "HEX_STRING -> " + hexString);
            return hexString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if(bytes != null) {
            byte[] buff = new byte[bytes.length * 2];

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 15 after the shift drops the sign bits, so a negative byte such as
                // 0xA5 still gives "A5".
                buff[i * 2] = OtaCodec.hexChars[(bytes[i] >> 4 & 15)];
                buff[i * 2 + 1] = OtaCodec.hexChars[(bytes[i] & 15)];
            }

            return new String(buff);
        } else {
            return null;
        }
    }

    public static String bytesToString(byte[] bytes) {
        String string = "";

        for (byte byte0 : bytes) {
            // The cast widens a signed byte, so bytes 0x80 to 0xFF become chars 0xFF80 to 0xFFFF.
            string = string + ((char) byte0);
        }

        return string;
    }

    public static String rangeToString(byte[] bytes, int from, int to) {
        // from is inclusive and to is exclusive. A to below from makes the array size negative and
        // throws.
        byte[] temp = new byte[to - from];
        for (int i = from; i < to; i++) {
            temp[i - from] = bytes[i];
        }
        return bytesToString(temp);
    }

    public static byte[] hexToBytes(String hex) {
        String digits = "0123456789ABCDEF";
        char[] chars = hex.toCharArray();
        // Two chars make one byte, and an odd trailing char is ignored. indexOf finds only
        // uppercase hex digits.
        byte[] result = new byte[hex.length() / 2];

        for (int i = 0; i < result.length; i++) {
            result[i] = ((byte) (digits.indexOf(chars[i * 2]) * 16 + digits.indexOf(chars[(i * 2 + 1)]) & 255));
        }

        return result;
    }

    public static char checksum(byte[] bytes, int length, int from) {
        char charVal = 0;

        for (int i = 0; i < length; i++) {
            // Unsigned bytes are added and the char wraps modulo 65536. For example, 0x10 followed
            // by 0xFF gives 16 + 255 = 0x10F.
            charVal += bytes[i + from] & 0xFF;
        }

        return charVal;
    }
}
