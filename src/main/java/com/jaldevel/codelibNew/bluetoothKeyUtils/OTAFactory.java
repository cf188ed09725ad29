/*
 * Static pass-through helpers for bytes, hex, ASCII and checksums; every method hands its
 * arguments unchanged to the matching ByteUtils2 method, so results and exceptions are the same as
 * calling ByteUtils2 directly.
 */
package com.jaldevel.codelibNew.bluetoothKeyUtils;

public class OTAFactory {

    public static String Bytes2HexString(byte[] b) {
        return ByteUtils2.bytesToHex(b);
    }

    public static String byteToString(byte[] b) {
        return ByteUtils2.bytesToString(b);
    }

    public static String Bytes2AsciiString(byte[] b, int start, int end) {
        return ByteUtils2.bytesRangeToString(b, start, end);
    }

    /**
     * 十六进制串转化为byte数组
     *
     * @return the array of byte
     */
    public static byte[] hexStr2Byte(String hex) {
        return ByteUtils2.hexToBytes(hex);
    }

    /**
     * value is the count of bytes summed, starting at byteBuff[offset].
     */
    public static char getCheckSum(byte[] byteBuff, int value, int offset) {
        return ByteUtils2.checksum(byteBuff, value, offset);
    }

}
