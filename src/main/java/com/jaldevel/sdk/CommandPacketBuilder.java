/*
 * Turns a map of lock command fields into a fixed-layout string, encrypts it with the SDK key and
 * appends an MD5 signature. buildPacket walks fieldNames in order and pads each value with NUL
 * chars to its width from keyLengths. It then pads the buffer to 500 chars, passes it to
 * LockCipher.encrypt, and calls md5Hex on the ciphertext plus key.
 */
package com.jaldevel.sdk;

import com.jaldevel.codelibNew.crypto.LockCipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommandPacketBuilder {
    /**
     * Slot width in chars per field; every name in fieldNames needs an entry here, or unboxing the
     * null from get throws.
     */
    private static Map<String, Integer> keyLengths;
    /**
     * Order of the slots in the packet; when every value fits, the widths sum to 225 chars.
     */
    private static String[] fieldNames = 
        {"lockSn","code","secretKey", "mainKey", "lockType","todayKeyEvent","guestSerial","landlordSerial",
        "upgradeState","timeZone", "direction", 
            "autoClose", "timeOpenToClose1", "timeOpenToClose2"};

    static {
        keyLengths = new HashMap<>();
        keyLengths.put("lockSn", 15);
        keyLengths.put("code", 10);
        keyLengths.put("secretKey", 100);
        keyLengths.put("mainKey", 20);
        keyLengths.put("lockType", 10);
        keyLengths.put("todayKeyEvent", 10);
        keyLengths.put("guestSerial", 10);
        keyLengths.put("landlordSerial", 10);
        keyLengths.put("upgradeState", 5);
        keyLengths.put("timeZone", 5);
        keyLengths.put("direction", 5);
        keyLengths.put("autoClose", 5);
        keyLengths.put("timeOpenToClose1", 10);
        keyLengths.put("timeOpenToClose2", 10);
    }

    /**
     * Returns null if a field is missing or if encryption or hashing fails; a key mapped to null
     * throws NullPointerException at toString.
     */
    public static String buildPacket(Map<String, Object> commandParams, String sdkKey) {
        StringBuffer packet = new StringBuffer("");
        StringBuffer key = null;
        Set<String> keys = commandParams.keySet();
        for (String fieldName : fieldNames) {
            if (!keys.contains(fieldName)) {
                return null;
            }
            key = new StringBuffer("");
            String field = commandParams.get(fieldName).toString();
            key.append(field);
            // Fills the slot, e.g. lockSn "ABC" gets 12 NULs to reach 15; a value longer than its
            // slot is kept whole, shifting later fields.
            for (int i = 0; i < keyLengths.get(fieldName) - field.length(); i++) {
                key.append('\0');
            }
            packet.append(key);
        }

        // pad the packet to 500 chars before encryption
        String packetStr = packet.toString();
        // The bound uses the length taken before the loop, so 500 minus it are added, e.g. 225
        // gives 275 NULs.
        for (int i = 0; i < 500 - packetStr.length(); i++) {
            packet.append('\0');
        }

        String encryptPacket = "";
        try {
            encryptPacket = LockCipher.encrypt(sdkKey, packet.toString());
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }


        String md5code = "";
        try {
            md5code = md5Hex(encryptPacket, sdkKey);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // Ciphertext followed by 32 lowercase hex digits.
        return encryptPacket+md5code;
    }

    public static String md5Hex(String src, String key) throws NoSuchAlgorithmException {
        src += key;
        StringBuilder sb = new StringBuilder();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(src.getBytes());
        byte temp[] = md.digest();
        for (int i = 0; i < temp.length; i++) {
            // Keeps every byte at two digits, e.g. 0x0a becomes "0a".
            if ((temp[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(temp[i] & 0xff, 16));
        }
        return sb.toString();
    }
}
