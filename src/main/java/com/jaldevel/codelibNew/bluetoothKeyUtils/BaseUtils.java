/*
 * Decrypts lock data into named fields, hashes a message plus password with MD5, builds a
 * time-based token with a random suffix and packs an int into four or two bytes. dispose takes its
 * plaintext from LockCipher.decrypt and reports success through a returnCode entry instead of
 * throwing. The other methods are independent and keep no state.
 */
package com.jaldevel.codelibNew.bluetoothKeyUtils;

import com.jaldevel.codelibNew.crypto.LockCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class BaseUtils {

    /**
     * The decrypted text holds fixed-width fields; each field is cut at its first NUL character.
     */
    public static Map<String, Object> dispose(String hex, String pwd) {
        Map<String, Object> map = new HashMap<>();
        // Starts empty so a failed decrypt falls through to the length check and yields returnCode
        // 500 rather than an exception.
        String msg = "";
        try {
            msg = LockCipher.decrypt(hex, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 225 is where the last field read ends (timeOpenToClose2 covers 215-225), so shorter
        // plaintext is rejected; characters past 225 are ignored.
        if (msg.length() >= 225) {
            String lockSn = msg.substring(0, 15);
            // indexOf(0) finds the first NUL char: "ABC" followed by twelve NULs yields "ABC",
            // while a field with no NUL keeps its full width of 15 characters.
            map.put("lockSn", lockSn.indexOf(0) == -1 ? lockSn : lockSn.substring(0, lockSn.indexOf(0)));
            String password = msg.substring(15, 25);
            map.put("code", password.indexOf(0) == -1 ? password : password.substring(0, password.indexOf(0)));
            String secretKey = msg.substring(25, 125);
            map.put("secretKey", secretKey.indexOf(0) == -1 ? secretKey : secretKey.substring(0, secretKey.indexOf(0)));
            String mainKey = msg.substring(125, 145);
            map.put("mainKey", mainKey.indexOf(0) == -1 ? mainKey : mainKey.substring(0, mainKey.indexOf(0)));
            String lockType = msg.substring(145, 155);
            map.put("lockType", lockType.indexOf(0) == -1 ? lockType : lockType.substring(0, lockType.indexOf(0)));
            String todayKeyEvent = msg.substring(155, 165);
            map.put("todayKeyEvent", todayKeyEvent.indexOf(0) == -1 ? todayKeyEvent : todayKeyEvent.substring(0, todayKeyEvent.indexOf(0)));
            String guestSerial = msg.substring(165, 175);
            map.put("guestSerial", guestSerial.indexOf(0) == -1 ? guestSerial : guestSerial.substring(0, guestSerial.indexOf(0)));
            String landlordSerial = msg.substring(175, 185);
            map.put("landlordSerial", landlordSerial.indexOf(0) == -1 ? landlordSerial : landlordSerial.substring(0, landlordSerial.indexOf(0)));
            String upgradeState = msg.substring(185, 190);
            map.put("upgradeState", upgradeState.indexOf(0) == -1 ? upgradeState : upgradeState.substring(0, upgradeState.indexOf(0)));
            String timeZone = msg.substring(190, 195);
            map.put("timeZone", timeZone.indexOf(0) == -1 ? timeZone : timeZone.substring(0, timeZone.indexOf(0)));
            String direction = msg.substring(195, 200);
            map.put("direction", direction.indexOf(0) == -1 ? direction : direction.substring(0, direction.indexOf(0)));
            String autoClose = msg.substring(200, 205);
            map.put("autoClose", autoClose.indexOf(0) == -1 ? autoClose : autoClose.substring(0, autoClose.indexOf(0)));
            String timeOpenToClose1 = msg.substring(205, 215);
            map.put("timeOpenToClose1", timeOpenToClose1.indexOf(0) == -1 ? timeOpenToClose1 : timeOpenToClose1.substring(0,
                    timeOpenToClose1.indexOf(0)));
            String timeOpenToClose2 = msg.substring(215, 225);
            map.put("timeOpenToClose2", timeOpenToClose2.indexOf(0) == -1 ? timeOpenToClose2 : timeOpenToClose2.substring(0,
                    timeOpenToClose2.indexOf(0)));
            // Every map value is a String except returnCode, which is the Integer 200 here or 500
            // below.
            map.put("returnCode", 200);
        } else {
            map.put("returnCode", 500);
        }
        return map;
    }

    /**
     * md5加密(不可逆)
     */
    public static String MD5(String message, String passwd) throws NoSuchAlgorithmException {
        // The password is simply appended before hashing, so MD5("ab","c") equals
        // MD5("a","bc"); getBytes uses the platform default charset.
        message += passwd;
        StringBuilder sb = new StringBuilder();
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update(message.getBytes());
        byte[] arrayOfByte = localMessageDigest.digest();
        for (int i = 0; i < arrayOfByte.length; i++) {
            // Pads bytes below 16 with a zero so each byte gives exactly two lowercase hex digits
            // and the result is always 32 characters; 0x0a becomes "0a", not "a".
            if ((0xFF & arrayOfByte[i]) < 16)
                sb.append("0");
            sb.append(Long.toString(0xFF & arrayOfByte[i], 16));
        }
        return sb.toString();
    }

    public static String buildTimestampToken() {
        // Math.random is in [0,1), so r ranges from 100 to 1099; the check below maps 1000-1099 to
        // 100, so the suffix always has three digits.
        int r = (int) (100 + Math.random() * (1000));
        long timestemp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // Concatenates the formatted year, the millisecond time in decimal and the three-digit
        // number, with no separators.
        return sdf.format(timestemp) + timestemp + (r > 999 ? 100 : r);
    }

    public static byte[] intToButeArray(int value) {
        byte[] byte_src = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buf);
            // writeInt is big-endian, so 258 becomes {0, 0, 1, 2}; null is returned only if the
            // stream throws.
            dos.writeInt(value);
            byte_src = buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byte_src;
    }

    public static byte[] unsignedShortToByte2(int value) {
        // big-endian: 0x0115 becomes {0x01, 0x15}
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
