/*
 * Converts between bytes and hex or one-char-per-byte strings, and sums a byte range into a 16-bit
 * checksum; all methods are static and keep no state.
 */
package com.jaldevel.codelibNew.bluetoothKeyUtils;

public class ByteUtils2 {

    private final static byte[] hexDigits = "0123456789ABCDEF".getBytes();

    /**
     * @param bytes the array of bytes
     * @return the converted hexadecimal string
     */
    public static String bytesToHex(byte[] bytes) {
        byte[] buf = new byte[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            // The mask after the shift drops sign extension, so 0xFF gives "FF"; output is
            // uppercase, e.g. {0x0A, (byte)0xFF} gives "0AFF".
            buf[2 * i] = hexDigits[(bytes[i] >> 4) & 0x0f];
            buf[2 * i + 1] = hexDigits[bytes[i] & 0x0f];
        }
        return new String(buf);
    }


    public static String bytesToString(byte[] bytes) {
        String string = "";
        for (byte b: bytes) {
            string += (char) b;
        }
        return string;
    }

    public static String bytesRangeToString(byte[] b, int start, int end) {
        // end is exclusive; an end below start throws NegativeArraySizeException.
        byte[] byteArr = new byte[end - start];
        for (int i = start; i < end; i++) {
            byteArr[i - start] = b[i];
        }
        return bytesToString(byteArr);
    }

    /**
     * 十六进制串转化为byte数组
     *
     * @return the array of byte
     */
    public static byte[] hexToBytes(String hexStr) {
        if (hexStr == null || hexStr.isEmpty()) {
            // Null or empty input gives a single zero byte, not an empty array.
            return new byte[1];
        }
        String hex = "0123456789ABCDEF";
        char[] hexs = hexStr.toUpperCase().toCharArray();
        // Odd-length input drops its last character.
        byte[] bytes = new byte[hexStr.length() / 2];

        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = hex.indexOf(hexs[2 * i]) * 16 + hex.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return bytes;
    }

    public static char checksum(byte[] byteBuff, int value, int offset) {

        char checksum = 0;

        for (int i = 0; i < value; i++)
            checksum += byteBuff[offset + i] & 0xFF;

        return checksum;
    }
}
