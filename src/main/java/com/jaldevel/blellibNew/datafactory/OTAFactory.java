/*
 * Static front that passes hex, ASCII, AES-decrypt and checksum calls on to OtaCodec, with no
 * logic of its own apart from argument order.
 */
package com.jaldevel.blellibNew.datafactory;

import com.jaldevel.ota.OtaCodec;

public class OTAFactory {
    public static final String TAG = "OTAFactory";

    public static String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    public final static String GetAdvCode = "ff00aa000e0000000000000000000000020406".toUpperCase();

    /**
     * Returns the decrypted result as hex text, while AesHexCodec.decryptHex returns bytes.
     */
    public static String AESDescyptFromHexString(String hex, String key) {
        return OtaCodec.decryptToHex(hex, key);
    }

    public static String Bytes2HexString(byte[] b) {
        return OtaCodec.toHex(b);
    }

    public static String byteToString(byte[] bArray) {
        return OtaCodec.bytesToString(bArray);
    }


    public static String Bytes2AsciiString(byte[] b, int i, int j) {
        return OtaCodec.rangeToString(b, i, j);
    }

    public static byte[] hexStr2Byte(String str) {
        return OtaCodec.hexToBytes(str);
    }

    /**
     * Passes the arguments on as bytes, length, startIndex, which is not this method's own order.
     */
    public static char getCheckSum(byte[] bytes, int startIndex, int length) {
        return OtaCodec.checksum(bytes, length, startIndex);
    }
}
