/*
 * Decodes a raw status frame from a lock into typed fields. The byte[] constructor logs the frame
 * as hex and picks V2 when the first two bytes are both 0xBA, V1 otherwise. parseV1 or parseV2
 * then decodes into a scratch LockStatus, and the constructor copies every field across. Frames
 * that are null or too short leave zeros, false and null in place, with no error raised.
 */
package com.jaldevel.codelibNew.model;

import android.util.Log;

import com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory;

/**
 * Lock status data model parsed from raw lock data.
 *
 */
public class LockStatus {
    private int lockType;
    private int firmwareVersion;
    private int eventCount;
    private float battery;
    private long time;
    private String serial;
    private boolean powerOn;
    private boolean bluetoothOn;
    private boolean autoLock;
    private boolean doubleLock;
    // Two-bit value taken from bits 4-5 of the first flags byte
    private int lockStatus;
    private boolean sleepMode;
    private boolean lowBattery;
    private int direction;
    private boolean reverseDirection;
    private boolean alarmOn;
    private long timestamp;
    private String rawHex;
    private boolean v2Format;

    /**
     * Used by the parsers as the scratch object; every field starts at its default.
     */
    public LockStatus() {
    }

    public LockStatus(byte[] hexData) {
        // Returns before logging, so a null or one-byte frame produces no log line.
        if (hexData == null || hexData.length < 2) return;
        Log.i("LockLib", OTAFactory.Bytes2HexString(hexData));
        // Check protocol version: V2 starts with 0xBABA, V1 otherwise.
        LockStatus parsed;
        int firstByte = hexData[0] & 0xFF;
        int secondByte = hexData[1] & 0xFF;
        if (firstByte == 0xBA && secondByte == 0xBA) {
            // V2 reads up to byte 23 and V1 up to byte 21, hence the minimums of 24 and 22. Longer
            // frames are accepted; the extra bytes appear only in rawHex.
            if (hexData.length < 24) return;
            parsed = parseV2(hexData);
        } else {
            if (hexData.length < 22) return;
            parsed = parseV1(hexData);
        }
        // Copy parsed fields to this instance
        this.lockType = parsed.lockType;
        this.firmwareVersion = parsed.firmwareVersion;
        this.eventCount = parsed.eventCount;
        this.timestamp = parsed.timestamp;
        this.time = parsed.time;
        this.battery = parsed.battery;
        this.serial = parsed.serial;
        this.powerOn = parsed.powerOn;
        this.bluetoothOn = parsed.bluetoothOn;
        this.autoLock = parsed.autoLock;
        this.doubleLock = parsed.doubleLock;
        this.sleepMode = parsed.sleepMode;
        this.lowBattery = parsed.lowBattery;
        this.reverseDirection = parsed.reverseDirection;
        this.direction = parsed.direction;
        this.alarmOn = parsed.alarmOn;
        this.lockStatus = parsed.lockStatus;
        this.rawHex = parsed.rawHex;
        this.v2Format = parsed.v2Format;
    }

    /**
     * Parse V2 protocol: byte0-1=0xBABA, byte2=lockType, byte3=fwVersion, byte4-6=eventCount(24bit), byte7-15=serial, byte16-17=batteryRaw, byte18-21=timestamp, byte22=flags1, byte23=flags2
     */
    private LockStatus parseV2(byte[] data) {
        LockStatus status = new LockStatus();
        // Lock type
        int lockTypeValue = data[2] & 0xFF;
        // Firmware version
        int firmwareVal = data[3] & 0xFF;
        // Event count (3 bytes)
        int eventCountVal = ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        // Device ID (9 bytes ASCII)
        String deviceId = OTAFactory.Bytes2AsciiString(data, 7, 16);
        // Battery raw (2 bytes, scaled by 0.01)
        int batteryRaw = ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
        // Example: bytes 0x01, 0x2C give 300, stored as 3.0f.
        float batteryVal = batteryRaw * 0.01f;
        // Timestamp (4 bytes, big-endian)
        int timestampVal = ((data[18] & 0xFF) << 24) | ((data[19] & 0xFF) << 16) | ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        status.battery = batteryVal;
        status.lockType = lockTypeValue;
        status.firmwareVersion = firmwareVal;
        status.eventCount = eventCountVal;
        status.serial = deviceId;
        status.timestamp = timestampVal;
        // Flags 1 (byte22)
        status.powerOn = (data[22] & 0x01) != 0;
        status.bluetoothOn = (data[22] & 0x02) != 0;
        status.autoLock = (data[22] & 0x04) != 0;
        status.doubleLock = (data[22] & 0x08) != 0;
        status.lockStatus = ((data[22] & 0xFF) >> 4) & 0x03;
        status.sleepMode = (data[22] & 0x40) != 0;
        status.lowBattery = (data[22] & 0x80) != 0;
        // Flags 2 (byte23)
        status.reverseDirection = (data[23] & 0x10) != 0;
        // data[23] is sign-extended before the shift, but the 0x03 mask keeps only bits 5-6, so
        // the result is 0-3.
        status.direction = (data[23] >> 5) & 0x03;
        status.alarmOn = (data[23] & 0x80) != 0;
        status.rawHex = OTAFactory.Bytes2HexString(data);
        status.v2Format = true;
        return status;
    }

    /**
     * Parse V1 protocol: byte1-2=lockType/fw/eventCount, byte3-11=serial, byte12-15=timestamp, byte16-19=lockTime, byte20=battery, byte21=flags
     */
    private LockStatus parseV1(byte[] data) {
        LockStatus status = new LockStatus();
        // First word (2 bytes)
        int firstByte = data[1] & 0xFF;
        int secondByte = data[2] & 0xFF;
        int firstWord = (firstByte << 8) | secondByte;
        // Serial/deviceId (9 bytes ASCII)
        String deviceId = OTAFactory.Bytes2AsciiString(data, 3, 12);
        // Lock time (4 bytes, big-endian)
        int lockTime = ((data[16] & 0xFF) << 24) | ((data[17] & 0xFF) << 16) | ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
        // Timestamp (4 bytes, big-endian)
        int timestampVal = ((data[12] & 0xFF) << 24) | ((data[13] & 0xFF) << 16) | ((data[14] & 0xFF) << 8) | (data[15] & 0xFF);
        // The 16-bit word splits into a 4-bit type, a 4-bit version and an 8-bit event count:
        // 0x23, 0x05 give 0x2305, so lockType 2, firmwareVersion 3 and eventCount 5.
        int lockTypeValue = firstWord >> 12;
        int firmwareVal = (firstWord >> 8) & 0x0F;
        int eventCountVal = firstWord & 0xFF;
        // One byte scaled by 0.1, so 0x1E (30) gives 3.0f; V2 uses two bytes scaled by 0.01.
        float batteryVal = (data[20] & 0xFF) * 0.1f;
        // Kept signed; the single-bit tests below are unaffected, and lockStatus uses the unsigned
        // copy.
        int flagsVal = data[21]; // Flags (byte21)
        status.time = lockTime;
        status.lockType = lockTypeValue;
        status.firmwareVersion = firmwareVal;
        status.eventCount = eventCountVal;
        status.battery = batteryVal;
        status.timestamp = timestampVal;
        status.time = lockTime;
        status.serial = deviceId;
        // Parse flags
        status.powerOn = (flagsVal & 0x01) != 0;
        status.bluetoothOn = (flagsVal & 0x02) != 0;
        status.autoLock = (flagsVal & 0x04) != 0;
        status.doubleLock = (flagsVal & 0x08) != 0;
        int flagsUnsigned = (flagsVal & 0xFF);
        status.lockStatus = (flagsUnsigned >> 4) & 0x03;
        status.sleepMode = (flagsVal & 0x40) != 0;
        status.lowBattery = (flagsVal & 0x80) != 0;
        status.rawHex = OTAFactory.Bytes2HexString(data);
        status.v2Format = false;
        return status;
    }

    public String getSerial() {
        return serial;
    }

    public int getLockType() {
        return lockType;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * The raw 32-bit value from the frame, with no unit conversion.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isV2Format() {
        return v2Format;
    }
}
