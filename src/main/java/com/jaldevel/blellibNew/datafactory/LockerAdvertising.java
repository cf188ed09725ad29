/*
 * Turns a lock's BLE advertisement bytes into a serializable state object. The (sn, rawdata)
 * constructor checks byte 6 and uses parseAdvTypeA for 0xF0, or parseAdvTypeB for anything else.
 * The other two constructors check the first two bytes for 0xBA 0xBA and choose parseFrameB or
 * parseFrameC, or else parseFrameA. Each parser fills a scratch instance whose fields the
 * constructor then copies onto this. Some parsers also write the version, board and device type
 * straight onto this. The encode methods rebuild the short layouts as framed layouts, so data
 * holds the same kind of hex frame whichever way the object was made.
 */
package com.jaldevel.blellibNew.datafactory;

import android.util.Log;

import java.io.Serializable;

public class LockerAdvertising implements Serializable {

    private long lockEvents;//开锁次数
    /**
     * Only parseAdvTypeB and parseFrameA set this; the BABA parsers leave it 0.
     */
    private long utcMinutes;

    public boolean isLeftOpen() {
        return leftOpen;
    }

    public void setLeftOpen(boolean leftOpen) {
        this.leftOpen = leftOpen;
    }

    public boolean isMagnetEnable() {
        return magnetEnable;
    }

    public void setMagnetEnable(boolean magnetEnable) {
        this.magnetEnable = magnetEnable;
    }

    public int getMagnetStates() {
        return magnetStates;
    }

    public void setMagnetStates(int magnetStates) {
        this.magnetStates = magnetStates;
    }

    public long getLockEvents() {
        return lockEvents;
    }

    public void setLockEvents(long lockEvents) {
        this.lockEvents = lockEvents;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getBordModel() {
        return bordModel;
    }

    public void setBordModel(int bordModel) {
        this.bordModel = bordModel;
    }

    /**
     * A single-byte source counts in tenths (36 gives 3.6); a two-byte source counts in hundredths
     * (0x015E, which is 350, gives 3.5).
     */
    private float voltage;//电压
    private String serialNumber;//sn 锁序列号
    private boolean rightOpen;
    private boolean leftOpen;
    private byte lockState;
    private boolean backLock;//机械锁按键状态,
    private boolean init;
    private boolean imageA;//是否为主镜像
    private boolean hadNewRecord;//是否有未读的开关记录摘要
    /**
     * From parseAdvTypeB and parseFrameA this is the raw 2-bit field, 0 to 3. From the BABA
     * parsers it is the mapped value 0, 1 or 2.
     */
    private int states;
    /**
     * Uppercase hex of the frame: the raw frame bytes, or a frame rebuilt by an encode method.
     */
    private String data;

    /**
     * Only parseFrameB sets this and bordModel, and it writes them directly onto this instance.
     */
    private int deviceType;//设备类型
    private int bordModel;
    private String softVersion;//soft verion

    private boolean magnetEnable;
    private int magnetStates;
    private boolean sensorFlag;
    /**
     * Set true by parseAdvTypeA, parseFrameB and parseFrameC, and false by the other two parsers.
     */
    private boolean babaProtocol;



    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public boolean isBABA() {
        return babaProtocol;
    }

    /**
     * The parsers use this as a blank holder, and callers can fill it through the setters.
     */
    public LockerAdvertising() {

    }

    /**
     * With null rawdata every field keeps its default. For the non-0xF0 path rawdata needs at
     * least 19 bytes, because encodeAdvTypeB reads index 18.
     */
    public LockerAdvertising(String sn,byte[] rawdata) {

        if (rawdata == null)
            return;
        LockerAdvertising adv = null;

        switch (rawdata[6]&0xff){
            case 0xf0:
                adv = parseAdvTypeA(rawdata, sn);
                break;
            default:
                adv = parseAdvTypeB(rawdata, sn);
                break;
        }

        // deviceType and bordModel are not copied. softVersion stays on this only because
        // parseAdvTypeA writes it there itself.
        this.lockEvents = adv.lockEvents;
        this.utcMinutes = adv.utcMinutes;
        this.voltage = adv.voltage;
        // The serial comes from the argument, because these short layouts carry none.
        this.serialNumber = sn;
        this.backLock = adv.backLock;
        this.init = adv.init;
        this.imageA = adv.imageA;
        this.hadNewRecord = adv.hadNewRecord;
        this.states = adv.states;
        this.rightOpen = adv.rightOpen;
        this.leftOpen = adv.leftOpen;
        this.magnetEnable = adv.magnetEnable;
        this.sensorFlag = adv.sensorFlag;
        this.magnetStates = adv.magnetStates;
        this.babaProtocol = adv.babaProtocol;
        this.data = adv.data;
    }


    private LockerAdvertising parseAdvTypeB(byte[] rawData,String sn) {
        LockerAdvertising advertising = new LockerAdvertising();
        // Big-endian bytes 8..11; for example 00 00 01 2C gives 300.
        advertising.lockEvents = ((rawData[8]&0xff) << 24) | ((rawData[9]&0xff) << 16) | ((rawData[10]&0xff) << 8) | (rawData[11]&0xff);
        advertising.utcMinutes = (long) ((rawData[12]&0xff) << 24) | ((rawData[13]&0xff) << 16) | ((rawData[14]&0xff) << 8) | (rawData[15]&0xff);
        advertising.voltage = (float) (rawData[16]&0xff) * 0.1f;
        advertising.backLock = (rawData[17]&1) != 0;
        advertising.init = ((rawData[17]&2)) != 0;
        advertising.imageA = (rawData[17]&4) != 0;
        advertising.hadNewRecord = ((rawData[17]&8)) != 0;
        // Bits 4-5 of the flag byte give a value from 0 to 3; for example flags 0x30 give 3.
        advertising.states = ((rawData[17]&0xff) >> 4) & 0x03;
        advertising.rightOpen = (rawData[17]&0x40) != 0;
        // Bit 7 is the left side and bit 6 is the right side; parseFrameA reads the same bit
        // order.
        advertising.leftOpen = (rawData[17]&0x80) != 0;
        // Re-frames these bytes in the layout that parseFrameA reads.
        advertising.data = encodeAdvTypeB(rawData, sn);
        advertising.babaProtocol = false;

        return advertising;
    }

    private LockerAdvertising parseAdvTypeA(byte[] rawData, String sn) {
        LockerAdvertising advertising = new LockerAdvertising();
        // Big-endian bytes 10..13, two bytes later than in the type B layout, because bytes 7..9
        // hold the version.
        advertising.lockEvents = ((rawData[10]&0xff) << 24) | ((rawData[11]&0xff) << 16) | ((rawData[12]&0xff) << 8) | (rawData[13]&0xff);
        advertising.voltage = ((rawData[14]&0xff) << 8 | (rawData[15]&0xff)) * 0.01f;
        advertising.backLock = (rawData[16]&0x01) != 0;
        advertising.init = (rawData[16]&0x02) != 0;
        advertising.imageA = (rawData[16]&0x04) != 0;
        advertising.hadNewRecord = (rawData[16]&0x08) != 0;

        // Bits 4-6 are mapped as 0 or 5 to 1, 1 or 4 to 0, and 2, 3, 6 or 7 to 2; for example
        // flags 0x50 give sub-state 5, so states is 1.
        int subStates = ((rawData[16]&0xff) >> 4) & 0x07;
        switch (subStates){
            case 0:
            case 5:
                advertising.states = 1;
                break;
            case 1:
            case 4:
                advertising.states = 0;
                break;
            default:
                advertising.states = 2;
                break;
        }

        // the version is kept on this instance, not on the parsed copy
        softVersion = "" + rawData[7] + "." + rawData[8] + "." + rawData[9];
        advertising.rightOpen = (rawData[16]&0x80) != 0;
        // In this layout bit 7 is the right side, and leftOpen is true when bit 6 is clear.
        advertising.leftOpen = (rawData[16]&0x40) == 0;
        advertising.data = encodeAdvTypeA(rawData, sn);
        // Byte 17: bit 4 is the sensor flag, bits 5-6 are magnetStates (0 to 3), and bit 7 is
        // magnetEnable.
        advertising.sensorFlag = (rawData[17]&0x10) !=0;
        advertising.magnetStates =(rawData[17]&0xff) >> 5 & 0x03;
        advertising.magnetEnable = (rawData[17]&0x80) !=0;
        advertising.babaProtocol = true;
        return advertising;
    }

    /**
     * Every branch assigns a parser result, so adv is never null here. Null rawdata leaves the
     * defaults.
     */
    public LockerAdvertising(byte[] rawdata) {
        if (rawdata == null)
            return;
        LockerAdvertising adv = null;

        switch (rawdata[0]&0xff){
            case 0xba:
                if((rawdata[1]&0xff) == 0xba)
                    adv = parseFrameB(rawdata);
                else
                    adv = parseFrameA(rawdata);
                break;
            default:
                adv = parseFrameA(rawdata);
                break;
        }
        this.lockEvents = adv.lockEvents;
        this.utcMinutes = adv.utcMinutes;
        this.voltage = adv.voltage;
        this.serialNumber = adv.serialNumber;
        this.backLock = adv.backLock;
        this.init = adv.init;
        this.imageA = adv.imageA;
        this.hadNewRecord = adv.hadNewRecord;
        this.states = adv.states;
        this.rightOpen = adv.rightOpen;
        this.leftOpen = adv.leftOpen;
        this.magnetEnable = adv.magnetEnable;
        this.sensorFlag = adv.sensorFlag;
        this.magnetStates = adv.magnetStates;
        this.babaProtocol = adv.babaProtocol;
        this.data = adv.data;
    }

    /**
     * sn is used only for its length, which chooses parseFrameB for 9 characters or parseFrameC
     * for 7. With a 0xBABA header sn must be non-null.
     */
    public LockerAdvertising(byte[] rawdata, String sn) {

        if (rawdata == null)
            return;
        LockerAdvertising adv = null;

        switch (rawdata[0]&0xff){
            case 0xba:
                if((rawdata[1]&0xff) == 0xba){
                    if(sn.length() == 9)
                        adv = parseFrameB(rawdata);
                    else if(sn.length() == 7)
                        adv = parseFrameC(rawdata);
                }
                else
                    adv = parseFrameA(rawdata);
                break;
            default:
                adv = parseFrameA(rawdata);
                break;
        }
        // a 0xBABA frame for a serial of another length has no parser: nothing is read from it
        if (adv == null)
            return;
        this.lockEvents = adv.lockEvents;
        this.utcMinutes = adv.utcMinutes;
        this.voltage = adv.voltage;
        this.serialNumber = adv.serialNumber;
        this.backLock = adv.backLock;
        this.init = adv.init;
        this.imageA = adv.imageA;
        this.hadNewRecord = adv.hadNewRecord;
        this.states = adv.states;
        this.rightOpen = adv.rightOpen;
        this.leftOpen = adv.leftOpen;
        this.magnetEnable = adv.magnetEnable;
        this.sensorFlag = adv.sensorFlag;
        this.magnetStates = adv.magnetStates;
        this.babaProtocol = adv.babaProtocol;
        this.data = adv.data;
    }


    /**
     * Frame layout: ASCII serial in bytes 3..11 (9 characters), lock events in 12..15, utcMinutes
     * in 16..19, voltage in tenths at 20, and flags at 21. data is the whole frame as hex.
     */
    private LockerAdvertising parseFrameA(byte[] rawData) {
        String sn = Methods.Bytes2AsciiString(rawData, 3, 12);
        long utc = (0xff & rawData[16]) << 24 | (0xff & rawData[17]) << 16
                | (0xff & rawData[18]) << 8 | (0xff & rawData[19]);
        long lockEvents = (0xff & rawData[12]) << 24 | (0xff & rawData[13]) << 16
                | (0xff & rawData[14]) << 8 | (0xff & rawData[15]);
        float elec = (0xff & rawData[20]) * 0.1f;
        byte flags = rawData[21];

        LockerAdvertising ads = new LockerAdvertising();
        ads.utcMinutes = utc;
        ads.lockEvents = lockEvents;

        ads.voltage = elec;
        ads.serialNumber = sn;
        ads.backLock = (flags & 1) != 0;
        ads.init = ((flags & 2)) != 0;
        ads.imageA = (flags & 4) != 0;
        ads.hadNewRecord = (flags & 8) != 0;
        ads.states = ((flags & 0xff) >> 4) & 0x03;
        ads.rightOpen = (flags & 0x40) != 0;
        ads.leftOpen = (flags & 0x80) != 0;
        ads.data = Methods.Bytes2HexString(rawData);
        ads.babaProtocol = false;
        return ads;
    }

    /**
     * Frame layout: ASCII serial in 7..15, voltage in hundredths at 16..17, lock events in 18..21,
     * flags at 22 and magnet bits at 23. Device type (byte 2), board (3) and version (4..6) go
     * onto this instance, not onto ads.
     */
    private LockerAdvertising parseFrameB(byte[] rawData) {

        String sn = Methods.Bytes2AsciiString(rawData, 7, 16);

        float voltage = ((rawData[16]&0xff) << 8 |(rawData[17]&0xff)) * 0.01f;

        long lockevents =  ((rawData[18]&0xff) << 24) | ((rawData[19]&0xff) << 16) | ((rawData[20]&0xff) << 8) | ((rawData[21]&0xff));

        LockerAdvertising ads = new LockerAdvertising();

        ads.voltage = voltage;
        ads.lockEvents = lockevents;
        ads.serialNumber = sn;
        ads.backLock = (rawData[22]&0x01) != 0;
        ads.init = (rawData[22]&0x02) != 0;
        ads.imageA = (rawData[22]&0x04) != 0;
        ads.hadNewRecord = (rawData[22]&0x08) != 0;
        ads.states = ((rawData[22]&0xff) >> 4) & 0x03;

        int subStates = ((rawData[22]&0xff) >> 4) & 0x07;
        switch (subStates){
            case 0:
            case 5:
                ads.states = 1;
                break;
            case 1:
            case 4:
                ads.states = 0;
                break;
            default:
                ads.states = 2;
                break;
        }

        deviceType = rawData[2];
        bordModel = rawData[3];
        // Each signed byte is printed in decimal, so bytes 1, 2, 3 give "1.2.3".
        softVersion = "" + rawData[4] + "." + rawData[5] + "." + rawData[6];
        Log.i("demo","soft:"+softVersion+";bord:"+bordModel);
        ads.rightOpen = (rawData[22]&0x40) != 0;
        ads.leftOpen = (rawData[22]&0x80) != 0;
        ads.sensorFlag = (rawData[23]&0x10) != 0;
        ads.magnetStates = (rawData[23]&0xff) >> 5 & 0x03;
        ads.magnetEnable = (rawData[23]&0x80) != 0;
        ads.babaProtocol = true;
        ads.data = Methods.Bytes2HexString(rawData);
        return ads;
    }

    /**
     * Same offsets as parseFrameB, except the serial is the 7 bytes at 7..13. Version, board and
     * device type are not read.
     */
    private LockerAdvertising parseFrameC(byte[] rawData) {
        String sn = Methods.Bytes2AsciiString(rawData, 7, 14);
        float voltage = ((rawData[16]&0xff) << 8 |(rawData[17]&0xff)) * 0.01f;
        long lockevents =  ((rawData[18]&0xff) << 24) | ((rawData[19]&0xff) << 16) | ((rawData[20]&0xff) << 8) | ((rawData[21]&0xff));
        LockerAdvertising ads = new LockerAdvertising();
        ads.voltage = voltage;
        ads.lockEvents = lockevents;
        ads.serialNumber = sn;
        ads.backLock = (rawData[22]&0x01) != 0;
        ads.init = (rawData[22]&0x02) != 0;
        ads.imageA = (rawData[22]&0x04) != 0;
        ads.hadNewRecord = (rawData[22]&0x08) != 0;
        ads.states = ((rawData[22]&0xff) >> 4) & 0x03;

        int subStates = ((rawData[22]&0xff) >> 4) & 0x07;
        switch (subStates){
            case 0:
            case 5:
                ads.states = 1;
                break;
            case 1:
            case 4:
                ads.states = 0;
                break;
            default:
                ads.states = 2;
                break;
        }
        ads.rightOpen = (rawData[22]&0x40) != 0;
        ads.leftOpen = (rawData[22]&0x80) != 0;
        ads.sensorFlag = (rawData[23]&0x10) != 0;
        ads.magnetStates = (rawData[23]&0xff) >> 5 & 0x03;
        ads.magnetEnable = (rawData[23]&0x80) != 0;
        ads.babaProtocol = true;
        ads.data = Methods.Bytes2HexString(rawData);
        return ads;
    }

    /**
     * Builds a 23-byte frame with header 0xAD at the offsets parseFrameA reads: serial from index
     * 3, raw 8..11 to 12..15, raw 12..15 to 16..19, and raw 16..18 to 20..22. Bytes 1-2 take raw
     * 6-7.
     */
    private String encodeAdvTypeB(byte[] rawData, String sn){
        if(rawData == null)
            return null;

        byte[] mHexSource = new byte[23];
        mHexSource[0] = (byte) 0xAD;
        mHexSource[1] = rawData[6];
        mHexSource[2] = rawData[7];

        // If sn is null or empty, the serial bytes stay zero; a 9-character serial fills indexes
        // 3..11.
        if(sn != null && sn.length() > 0){
            int l = sn.length();
            byte[] sns = sn.getBytes();
            for(int i = 0; i < l; i++)
                mHexSource[3 + i] = sns[i];
        }
        mHexSource[12] = rawData[8];
        mHexSource[13] = rawData[9];
        mHexSource[14] = rawData[10];
        mHexSource[15] = rawData[11];

        mHexSource[16] = rawData[12];
        mHexSource[17] = rawData[13];
        mHexSource[18] = rawData[14];
        mHexSource[19] = rawData[15];

        mHexSource[20] = rawData[16];
        mHexSource[21] = rawData[17];
        mHexSource[22] = rawData[18];

        return Methods.Bytes2HexString(mHexSource);
    }

    /**
     * Builds a 24-byte 0xBA 0xBA frame at the offsets parseFrameB reads: version at 4..6, serial
     * from 7, voltage at 16..17, events at 18..21, and the two flag bytes at 22..23. Bytes 2 and 3
     * stay zero.
     */
    private String encodeAdvTypeA(byte[] rawData, String sn){
        if(rawData == null)
            return null;

        byte[] mHexSource = new byte[24];
        mHexSource[0] = (byte) 0xBA;
        mHexSource[1] = (byte) 0xBA;
        mHexSource[4] = rawData[7];
        mHexSource[5] = rawData[8];
        mHexSource[6] = rawData[9];
        if(sn != null && sn.length() > 0){
            int l = sn.length();
            byte[] sns = sn.getBytes();
            for(int i = 0; i < l; i++)
                mHexSource[7 + i] = sns[i];
        }
        mHexSource[16] = rawData[14];
        mHexSource[17] = rawData[15];

        mHexSource[18] = rawData[10];
        mHexSource[19] = rawData[11];
        mHexSource[20] = rawData[12];
        mHexSource[21] = rawData[13];
        mHexSource[22] = rawData[16];
        mHexSource[23] = rawData[17];

        return Methods.Bytes2HexString(mHexSource);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getUtcMinutes() {
        return utcMinutes;
    }

    public void setUtcMinutes(long utcMinutes) {
        this.utcMinutes = utcMinutes;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public boolean isImageA() {
        return imageA;
    }

    public void setImageA(boolean imageA) {
        this.imageA = imageA;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isBackLock() {
        return backLock;
    }

    public void setBackLock(boolean backLock) {
        this.backLock = backLock;
    }

    public boolean isHadNewRecord() {
        return hadNewRecord;
    }

    public void setHadNewRecord(boolean hadNewRecord) {
        this.hadNewRecord = hadNewRecord;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte getLockState() {
        return lockState;
    }

    public void setLockState(byte lockState) {
        this.lockState = lockState;
    }
}
