/*
 * Static facade for building lock command frames and for deriving keys, signatures and passwords.
 * Each public method passes its arguments unchanged to one CommandPacketBuilder method and returns
 * that result, so all packet layout and cryptography happen there. Callers fill a PackConfig first
 * for the builders that take one.
 */
package com.jaldevel.codelibNew.bluetoothKeyUtils;

/**
 * Command packet builder for Bluetooth lock communication.
 */
public class PackMaker {

    public static byte[] makePackage(com.jaldevel.codelibNew.model.PackConfig packConfig, int deviceType, int cmdType, int optType) {
        return CommandPacketBuilder.buildSecureCommand(packConfig, deviceType, cmdType, optType);
    }

    public static byte[] makePackageV2(com.jaldevel.codelibNew.model.PackConfig packConfig, int deviceType, int cmdType, int optType) {
        return CommandPacketBuilder.buildSecureCommandAlt(packConfig, deviceType, cmdType, optType);
    }

    public static byte[] makePackageV3(com.jaldevel.codelibNew.model.PackConfig packConfig, int deviceType, int cmdType, int optType) {
        return CommandPacketBuilder.buildLoggedCommand(packConfig, deviceType, cmdType, optType);
    }

    /**
     * The three makePackageV3 overloads differ only in parameter types and order. This one ends
     * with a String and the next ends with a PackConfig, so a literal null as the fourth argument
     * is ambiguous and does not compile without a cast.
     */
    public static byte[] makePackageV3(int deviceType, int cmdType, int optType, String val) {
        return CommandPacketBuilder.buildHandshakeFrame(deviceType, cmdType, optType, val);
    }

    public static byte[] makePackageV3(int deviceType, int cmdType, int optType, com.jaldevel.codelibNew.model.PackConfig packConfig) {
        return CommandPacketBuilder.buildInfoFrame(deviceType, cmdType, optType, packConfig);
    }

    //returns working key
    public static byte[] generateWorkingKey(byte[] seed, int startParam) {
        return CommandPacketBuilder.hmacWithCounter(seed, startParam);
    }

    //returns working key
    public static byte[] generateGuestWorkingKey(String authToken, int index, String serialNo) {
        return CommandPacketBuilder.hmacBytesWithKey(authToken, index, serialNo);
    }

    private static byte[] hmacSha1(String key, String data) {
        return CommandPacketBuilder.hashWithKey(key, data);
    }

    //returns Signature
    public static byte[] generateSignatureV2(byte[] data, int startParam, String authToken) {
        return CommandPacketBuilder.hmacWithCounterAndData(data, startParam, authToken);
    }

    //returns password
    public static byte[] generatePswV2(byte[] data) {
        return CommandPacketBuilder.toHexAscii(data);
    }

    //returns password
    public static byte[] generatePsw(byte[] data) {
        return CommandPacketBuilder.toDecimalCode8(data);
    }

    public static int hotp4ToInt(byte[] code, int offset) {
        return CommandPacketBuilder.bytesToInt31(code, offset);
    }

    /**
     * Flips the first 64 bytes of key in place and returns the same array, so the caller's buffer
     * is changed; a key shorter than 64 bytes throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] XOR64BufferWith36(byte[] key) {
        for (int i = 0; i < 64; i++)
            key[i] ^= 0x36;

        return key;
    }

    /**
     * Same in-place 64-byte pass with 0x5c; the argument is changed and returned, with the same
     * length requirement.
     */
    private static byte[] XOR64BufferWith5c(byte[] key) {
        for (int i = 0; i < 64; i++)
            key[i] ^= 0x5c;

        return key;
    }
}
