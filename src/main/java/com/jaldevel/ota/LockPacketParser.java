/*
 * Parses byte frames that start with 0xAA (checkPackStatus also accepts 0xFF). Bytes 1-2 hold a
 * big-endian length, bytes 3-4 a command pair and byte 5 a sub-command value. getFrameType and
 * getSubCommand classify a frame. The parse methods accept only 0xAA frames with their own command
 * pair and byte 5 equal to 0, and return 0 or null for anything else. Record payloads are read as
 * 7-byte slots holding an id byte, a type byte rendered as two hex digits, and a four-byte time
 * read by Methods.byte4ToInt.
 */
package com.jaldevel.ota;

import android.util.Log;

import com.jaldevel.blellibNew.datafactory.LockerAdvertising;
import com.jaldevel.blellibNew.datafactory.Methods;
import com.jaldevel.blellibNew.datafactory.PowerOffRecord;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockPacketParser {

    /**
     * Uppercase hex digit table used to render a type byte as two characters.
     */
    private static final byte[] hexDigits = "0123456789ABCDEF".getBytes();
    /**
     * Returns PackError unless byte 0 is 0xAA or 0xFF. Otherwise returns PackOK once length covers
     * the declared payload plus header, and PackNoFull before that.
     */
    public static ResultMonitor.PackStatus checkPackStatus(byte[] data, int length) {

        ResultMonitor.PackStatus packStatus = null;
        if (!(data[0] != ResultMonitor.PackerHead && data[0] != ResultMonitor.FrameHead)) {

            // Bytes 1-2 hold the payload length; the header takes 3 more bytes.
            if (length >= ((data[1] & 0xFF) << 8 | data[2] & 0xFF)+3) {
                // Example: length bytes 0x00 0x0C declare 12, so PackOK needs length of at least
                // 15.
                packStatus = ResultMonitor.PackStatus.PackOK;
            }else {
                packStatus = ResultMonitor.PackStatus.PackNoFull;
            }
        }else {
            packStatus = ResultMonitor.PackStatus.PackError;
        }
        return packStatus;
    }

    /**
     * Returns byte 5 when byte 0 is 0xAA and byte 5 is between 0 and 11; otherwise returns -1. A
     * 0xAA frame must be at least 6 bytes long.
     */
    public static int getSubCommand(byte[] data) {
        byte[] array = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            array[i] = data[i];
        }

        int j = -1;

        if (array[0] == ResultMonitor.PackerHead) {
            switch (array[5]) {
                case 0: {
                    j = 0;
                    break;
                }
                case 1: {
                    j = 1;
                    break;
                }
                case 2: {
                    j = 2;
                    break;
                }
                case 3: {
                    j = 3;
                    break;
                }
                case 4: {
                    j = 4;
                    break;
                }

                case 5: {
                    j = 5;
                    break;
                }
                case 6: {
                    j = 6;
                    break;
                }
                case 7: {
                    j = 7;
                    break;
                }
                case 8: {
                    j = 8;
                    break;
                }
                case 9: {
                    j = 9;
                    break;
                }
                case 10: {
                    j = 10;
                    break;
                }
                case 11: {
                    j = 11;
                    break;
                }
            }
        }
        return j;
    }

    /**
     * True only for a 0xAA frame whose command pair is 2, 4. Byte 3 and byte 4 are read only after
     * byte 0 matches.
     */
    public static boolean isAckPacket(byte[] data) {

        byte[] array = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            array[i] = data[i];
        }

        boolean b = (array[0] == ResultMonitor.PackerHead) && (array[3] == 2) && (array[4] == 4);

        return b;
    }

    /**
     * A missing scan record gives null instead of a LockerAdvertising.
     */
    public static LockerAdvertising createAdvertising(String sn, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        return new LockerAdvertising(sn, scanRecord);
    }

    /**
     * Accepts only a 0xAA frame with command pair 2, 2 and byte 5 equal to 0, and reads its bytes
     * 6-9 as a big-endian number. Any other frame gives 0.
     */
    public static long parseLong(byte[] data) {

        long value = 0;

        if (data == null)
            return 0;

        if (data[0] != ResultMonitor.PackerHead)
            return 0;

        if (data[5] != 0)
            return 0;

        if (data[3] != 0x02)
            return 0;

        if (data[4] != 0x02)
            return 0;

        // Bytes 6-9 land in the low four of eight bytes, so the high half stays zero and the
        // result is unsigned. For example, FF FF FF FF gives 4294967295, not -1.
        byte[] longBytes = new byte[8];

        for (int i = 4; i < 8; i++) {
            longBytes[i] = data[2 + i];
        }

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(longBytes, 0, longBytes.length);
        // flip moves the position back to 0, so getLong reads the eight bytes just put.
        buffer.flip();
        value = buffer.getLong();

        return value;
    }

    /**
     * Builds one PowerOffRecord per slot from a 0xAA frame with command pair 2, 3 and byte 5 equal
     * to 0. Byte 7 gives the record count.
     */
    public static List<PowerOffRecord> parsePowerOffRecords(byte[] data) {

        if (data == null)
            return null;

        if (data[0] != ResultMonitor.PackerHead)
            return null;

        if (data[5] != 0)
            return null;

        if (data[3] != 0x02)
            return null;

        if (data[4] != 0x03)
            return null;

        if (data.length < 8)
            return null;

        List<PowerOffRecord> records = new ArrayList<>();
        int count = data[7];
        // start is advanced before each use, so slots sit at offsets 8, 15, 22 and so on. The loop
        // stops when a slot would run past the array end, so fewer records than the count may be
        // returned.
        int start = 1;

        // Each record is 7 bytes: type at offset 2, time at offset 3.
        for (int i = 0; i < count; i++) {
            PowerOffRecord record = new PowerOffRecord();

            start += 7;
            if (start + 7 > data.length)
                break;

            int time = Methods.byte4ToInt(data, start + 3);
            String str = null;

            record.setTime(time);

            byte[] typeChars = new byte[2];

            // High nibble first, then low nibble, so a type byte of 0x1F becomes "1F".
            typeChars[0] = hexDigits[(data[(start + 2)] >> 4 & 0xF)];
            typeChars[1] = hexDigits[(data[(start + 2)] & 0xF)];

            str = new String(typeChars);
            record.setType(str);
            records.add(record);
        }


        return records;
    }

    /**
     * Uses the same frame checks and slot layout as parsePowerOffRecords. Each record is a map
     * with "time" as a Long and "type" as a two-digit hex string.
     */
    public static List<Map<String, Object>> parsePowerOffRecordMaps(byte[] data) {

        if (data == null)
            return null;

        if (data[0] != ResultMonitor.PackerHead)
            return null;

        if (data[5] != 0)
            return null;

        if (data[3] != 0x02)
            return null;

        if (data[4] != 0x03)
            return null;

        if (data.length < 8)
            return null;

        List records = new ArrayList();
        int count = data[7];
        int start = 1;

        for (int i = 0; i < count; i++) {

            Map record = new HashMap();
            start += 7;
            if (start + 7 > data.length)
                break;

            int time = Methods.byte4ToInt(data, start + 3);
            String str = null;

            record.put("time", Long.valueOf(time));

            byte[] typeChars = new byte[2];

            typeChars[0] = hexDigits[(data[(start + 2)] >> 4 & 0xF)];
            typeChars[1] = hexDigits[(data[(start + 2)] & 0xF)];

            str = new String(typeChars);
            record.put("type", str);
            records.add(record);
        }

        return records;
    }

    /**
     * Accepts a 0xAA frame with command pair 2, 7, byte 5 equal to 0 and at least 16 bytes. It
     * carries five 16-bit big-endian counters in bytes 6-15, followed by 7-byte record slots from
     * offset 16.
     */
    public static Map<String, Object> parseRecordSummary(byte[] data) {

        if (data == null)
            return null;

        if (data[0] != ResultMonitor.PackerHead)
            return null;

        if (data[5] != 0)
            return null;

        if (data[3] != 0x02)
            return null;

        if (data[4] != 0x07)
            return null;

        if (data.length < 16)
            return null;

        List records = new ArrayList();
        // Each counter goes into the low two bytes of a zeroed 4-byte array and is read with
        // readUnsignedInt, giving 0 to 65535; bytes 0x01 0x02 give 258. Only indexes 2 and 3 are
        // rewritten, so the high bytes stay zero across reuse.
        byte[] counterBytes = new byte[4];
        counterBytes[2] = data[6];
        counterBytes[3] = data[7];
        long recordNumber = readUnsignedInt(counterBytes, 0);
        counterBytes[2] = data[8];
        counterBytes[3] = data[9];
        long recordNumberRemind = readUnsignedInt(counterBytes, 0);
        counterBytes[2] = data[10];
        counterBytes[3] = data[11];
        long recordNumberReaded = readUnsignedInt(counterBytes, 0);
        counterBytes[2] = data[12];
        counterBytes[3] = data[13];
        long startIndex = readUnsignedInt(counterBytes, 0);
        counterBytes[2] = data[14];
        counterBytes[3] = data[15];
        long endIndex = readUnsignedInt(counterBytes, 0);

        int start = 16;

        // Each record is 7 bytes: fingerprint id at offset 1, type at 2, time at 3.
        for (int i = 0; i < recordNumberReaded; i++) {

            // The slot count comes from the third counter, recordNumberReaded, and the loop stops
            // early at the array end. Here start advances after each slot, not before as in the
            // power-off parsers.
            if (start + 7 > data.length)
                break;

            Map record = new HashMap();

            long time = Methods.byte4ToInt(data, start + 3);

            record.put("time", Long.valueOf(time));

            byte[] typeChars = new byte[2];

            typeChars[0] = hexDigits[(data[(start + 2)] >> 4 & 0xF)];
            typeChars[1] = hexDigits[(data[(start + 2)] & 0xF)];

            Log.i("time----", String.valueOf(time) + "；type:" + new String(typeChars));

            record.put("type", new String(typeChars));
            // The id is stored as a boxed signed Byte, not as a Long like the time.
            record.put("fingerprintId", data[(start + 1)]);
            records.add(record);

            start += 7;
        }

        // The five counters are stored as Long values beside the record list under "list".
        Map result = new HashMap();

        result.put("recordNumber", Long.valueOf(recordNumber));
        result.put("recordNumberRemind", Long.valueOf(recordNumberRemind));
        result.put("recordNumberReaded", Long.valueOf(recordNumberReaded));
        result.put("startIndex", Long.valueOf(startIndex));
        result.put("endIndex", Long.valueOf(endIndex));
        result.put("list", records);

        return ((Map<String, Object>) result);
    }

    // Reads four bytes as a big-endian unsigned 32-bit value.
    public static long readUnsignedInt(byte[] data, int offset) {

        int i = 0;

        i |= (0xFF & data[(offset++)]) << 24;
        i |= (0xFF & data[(offset++)]) << 16;
        i |= (0xFF & data[(offset++)]) << 8;
        i |= (0xFF & data[offset]);

        // The int goes negative when the top bit is set. Masking with 0xFFFFFFFFL restores the
        // unsigned value, so FF FF FF FF gives 4294967295.
        return i & 0xFFFFFFFFL;
    }

    /**
     * For a 0xAA frame, maps the command pair in bytes 3-4 to a frame type number, and the first
     * matching pair in the chain wins. Any other frame, or an unlisted pair, gives 0.
     */
    public static int getFrameType(byte[] data) {

        byte[] array = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            array[i] = data[i];
        }

        int j = 0;

        if (array[0] == ResultMonitor.PackerHead) {
            if (array[3] == 3 && array[4] == 17)
                j = 1;

            else if (array[3] == 3 && array[4] == 18)
                j = 2;

            else if (array[3] == 2 && array[4] == 3)
                j = 3;

            else if (array[3] == 1 && array[4] == 6)
                j = 4;

            else if (array[3] == 1 && array[4] == 49)
                j = 5;

            else if (array[3] == 3 && array[4] == 5)
                j = 6;

            else if (array[3] == 3 && array[4] == 49)
                j = 7;

            else if (array[3] == 3 && array[4] == 50)
                j = 8;

            else if (array[3] == 2 && array[4] == 48)
                j = 9;

            else if (array[3] == 1 && array[4] == 50)
                j = 10;

            else if (array[3] == 3 && array[4] == 64)
                j = 11;

            else if (array[3] == 3 && array[4] == 65)
                j = 12;

            else if (array[3] == 2 && array[4] == 2)
                j = 13;

            else if (array[3] == 3 && array[4] == 6)
                j = 14;

            else if (array[3] == 0 && array[4] == 0)
                j = 15;

            else if (array[3] == 2 && array[4] == 7)
                j = 16;

            else if (array[3] == 3 && array[4] == 7)
                j = 17;

            else if (array[3] == 1 && array[4] == 9)
                j = 18;

            else if (array[3] == 3 && array[4] == 8)
                j = 19;

            else if (array[3] == 3 && array[4] == 32)
                j = 20;

            else if (array[3] == 2 && array[4] == 67)
                j = 21;

            else if (array[3] == 0 && array[4] == 0)
                j = 22;

            else if (array[3] == 3 && array[4] == 4)
                j = 23;

            else if (array[3] == 2 && array[4] == 10)
                j = 24;

            else if (array[3] == 1 && array[4] == 3)
                j = 25;

            else if (array[3] == 1 && array[4] == 8)
                j = 26;
        }

        return j;
    }


    /**
     * Returns a copy only when the frame starts with 0xAA, length bytes 0x00 0x08 and command pair
     * 3, 49; otherwise returns null.
     */
    public static byte[] copyValidFrame(byte[] data) {
        byte[] copy = null;
        int i = 0;
        copy = new byte[data.length];

        for (i = 0; i < data.length; i++) {
            copy[i] = data[i];
        }

        if (copy[0] == ResultMonitor.PackerHead && copy[1] == 0 && copy[2] == 8 && copy[3] == 3
                && copy[4] == 49) {
            return copy;
        }
        return null;
    }

    /**
     * Accepts a 0xAA frame with command pair 2, 48 and byte 5 equal to 0. It reads a 10-byte
     * bitmap from bytes 6-15 and returns a slot index, 0 to 79, for each set bit.
     */
    public static List<Integer> parseFingerprintIndexes(byte[] data) {

        if (data == null)
            return null;

        if (data[0] != ResultMonitor.PackerHead)
            return null;

        if (data[5] != 0)
            return null;

        if (data[3] != 2)
            return null;

        if (data[4] != 48)
            return null;

        List indexes = new ArrayList();
        byte[] bitmap = new byte[10];

        for (int i = 0; i < 10; i++) {
            bitmap[i] = data[(6 + i)];
        }

        String bits = toBinaryString(bitmap);
        char[] bitChars = bits.toCharArray();

        // Each set bit marks a used slot; bits are numbered from the low end of each 8-bit group.
        for (int i = 0; i < bitChars.length; i++) {
            if ('1' == bits.charAt(i)) {
                // For bit position i, the index is 8*(i/8) + 7 - i%8. A first byte of 0x01 sets
                // position 7 and gives slot 0, and a second byte of 0x80 sets position 8 and gives
                // slot 15. Within one byte, larger slots are therefore listed first.
                indexes.add(Integer.valueOf((i / 8 * 2 + 1) * 8 - 1 - i));
            }
        }

        return indexes;
    }

    /**
     * Renders each byte as 8 binary digits, most significant first. The byte is formatted as hex,
     * where a negative byte gives its unsigned two-digit value (-1 gives "ff"), padded to two
     * digits, and each hex digit is looked up in the nibble table; 0x05 gives "00000101".
     */
    static String toBinaryString(byte[] data) {

        String[] nibbles = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001",
                "1010", "1011", "1100", "1101", "1110", "1111"};
        StringBuilder builder = new StringBuilder();

        for (byte b : data) {
            String hex = String.format("%x", new Object[]{Byte.valueOf(b)});
            hex = hex.length() == 1 ? "0" + hex : hex;
            builder.append(nibbles[Integer.parseInt(hex.substring(0, 1), 16)]);
            builder.append(nibbles[Integer.parseInt(hex.substring(1, 2), 16)]);
        }

        return builder.toString();
    }

}
