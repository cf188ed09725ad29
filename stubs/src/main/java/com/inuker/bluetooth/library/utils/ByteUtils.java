/*
 * Stand-in for BluetoothKit's ByteUtils (no registry serves BluetoothKit).
 */
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
