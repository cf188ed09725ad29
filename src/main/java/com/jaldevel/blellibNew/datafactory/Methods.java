/*
 * Static helpers that convert between bytes and hex or ASCII text, and read 4-byte big-endian ints
 * and 8-byte longs in either byte order. LockerAdvertising uses Bytes2AsciiString for serials and
 * Bytes2HexString for its data string.
 */
package com.jaldevel.blellibNew.datafactory;

public class Methods {
    private static final byte[] hex = "0123456789ABCDEF".getBytes();
    public final static String GetAdvCode = "ff00aa000e0000000000000000000000020406".toUpperCase();

    public static String Bytes2HexString(byte[] b) {
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            // High nibble first, in uppercase: 0x3C gives "3C". The & 0x0f drops the sign bits
            // that the shift brings in for negative bytes.
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }

    public static String byteToString(byte[] bArray) {
        String str = "";
        for (byte aBArray : bArray) {
            // Each byte is cast straight to a char, with no charset decoding.
            char ch = (char) aBArray;
            str += ch;
        }
        return str;
    }


    public static String Bytes2AsciiString(byte[] b, int start, int end) {
        // end is exclusive, so (b, 3, 12) copies 9 bytes.
        byte[] buff = new byte[end-start];
        for (int index = start; index < end; index++) {
            buff[index-start] =  b[index];
        }
        return byteToString(buff);
    }

    public static byte[] hexStr2Byte(String str) {
        byte[] ret = new byte[str.length() / 2];
        String HEX = "0123456789ABCDEF";
        char[] HEXS = str.toUpperCase().toCharArray();
        for (int i = 0; i < ret.length; i++) {
            // The text is uppercased first, so "1f" and "1F" both give 31.
            ret[i] = (byte) ((HEX.indexOf(HEXS[2 * i]) * 16) + HEX.indexOf(HEXS[2 * i + 1]) & 0xff);
        }
        return ret;
    }

    public static int byte4ToInt(byte[] bytes, int offset) {
        int result = 0;
        byte value;
        for (int i = 0; i < 4; i++) {
            value = bytes[i + offset];
            // Big-endian: 00 00 01 00 gives 256.
            result += (value & 0xFF) << (8 * (3 - i));
        }
        return result;
    }

    public static long longFrom8Bytes(byte[] input, int offset, boolean littleEndian) {
        long value = 0;
        // 循环读取每个字节通过移位运算完成long的8个字节拼装
        for (int count = 0; count < 8; ++count) {
            // Little-endian shifts byte count by count*8 bits; big-endian shifts it by (7-count)*8
            // bits. The 0xff mask removes the sign extension of the cast byte.
            int shift = (littleEndian ? count : (7 - count)) << 3;
            value |= ((long) 0xff << shift) & ((long) input[offset + count] << shift);
        }
        return value;
    }

}
