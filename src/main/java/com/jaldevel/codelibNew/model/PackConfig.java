/*
 * Mutable settings object that callers fill and pass to the PackMaker builders, which hand it on
 * to CommandPacketBuilder. The constructor sets fixed default strings and an end time two hours
 * ahead. The field initializers set weekDeadline one week ahead, and every other field stays zero,
 * false or null until a setter is called. Each accessor only reads or writes its own field, with
 * no validation or synchronization, so every holder of a shared instance sees each change.
 */
package com.jaldevel.codelibNew.model;

import java.util.Date;

/**
 * Packet configuration model for Bluetooth lock commands.
 *
 */
public class PackConfig {
    private String secretKey;
    private int mode;
    private int slot;
    private String code;
    private String token;
    private String nonce;
    private String guestSerial;
    private String landlordSerial;
    /**
     * Starts at 0; unlike endTime, the constructor does not set it.
     */
    private long startTime = 0;
    private long endTime;
    private int count;
    private String serialNo;
    private int keyIndex;
    private String passcode;
    private long lastTime = 0;
    /**
     * Minutes since the epoch plus 10080, the number of minutes in seven days. Example: getTime()
     * of 6,000,000 ms is 100 minutes, giving 10180. It has no setter, so it keeps its
     * construction-time value.
     */
    private long weekDeadline = (long) new Date().getTime() / 60000 + 10080;
    private int userType;
    private int permission;
    private long counter;
    private long syncTime;
    private long pwdExpiry;
    private int retryCount;
    private String mac;
    private int rssi;
    private int port;
    private int channel;
    private int level;
    private int version;
    private boolean active;
    private int openMode;
    private int closeMode;
    private int duration;
    private int limit;
    private int delay;
    private String remark;
    private int group;
    private int status;
    private int lockMode;

    /**
     * @return the counter
     */
    public long getCounter() {
        return counter;
    }

    /**
     * @param counter the counter to set
     */
    public void setCounter(long counter) {
        // Stored as given; nothing in this class increments it, so a caller that needs it to
        // advance must call setCounter again.
        this.counter = counter;
    }

    /**
     * @return the syncTime
     */
    public long getSyncTime() {
        return syncTime;
    }

    /**
     * @param syncTime the syncTime to set
     */
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * @return the lastTime
     */
    public long getLastTime() {
        return lastTime;
    }

    /**
     * @param lastTime the lastTime to set
     */
    public void setLastTime(long lastTime) {
        // Overwrites the initial 0; no ordering against startTime or endTime is checked.
        this.lastTime = lastTime;
    }

    /**
     * @return the weekDeadline
     */
    public long getWeekDeadline() {
        return weekDeadline;
    }

    /**
     * Runs after the field initializers, so weekDeadline and endTime come from two separate clock
     * reads made at almost the same moment.
     */
    public PackConfig() {
        // Integer division truncates to whole minutes before adding 120: getTime() of 6,059,999 ms
        // gives 100 + 120 = 220.
        endTime = (long) new Date().getTime() / 60000 + 120;
        // secretKey and both serial fields get the same 20-character default; serialNo gets a
        // 9-character one.
        secretKey = "12345678901234567890";
        mode = 0;
        slot = 0;
        guestSerial = "12345678901234567890";
        landlordSerial = "12345678901234567890";
        // code, token, nonce, passcode, mac and remark are not set here and stay null until their
        // setters run.
        serialNo = "000000000";
        keyIndex = 0;
        userType = 0;
        permission = 0;
        counter = 0;
        syncTime = 0;
        status = 0;
        pwdExpiry = 0;
        active = false;
    }

    /**
     * @return the userType
     */
    public int getUserType() {
        return userType;
    }

    /**
     * @param userType the userType to set
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * @return the permission
     */
    public int getPermission() {
        return permission;
    }

    /**
     * @param permission the permission to set
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The default endTime is in minutes since the epoch; any value is accepted here, with no check
     * against startTime.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getGuestSerial() {
        return guestSerial;
    }

    public void setGuestSerial(String guestSerial) {
        this.guestSerial = guestSerial;
    }

    public String getLandlordSerial() {
        return landlordSerial;
    }

    public void setLandlordSerial(String landlordSerial) {
        this.landlordSerial = landlordSerial;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The constructor sets status to 0, and only this setter changes it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getPwdExpiry() {
        return pwdExpiry;
    }

    public void setPwdExpiry(long pwdExpiry) {
        this.pwdExpiry = pwdExpiry;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public int getCloseMode() {
        return closeMode;
    }

    public void setCloseMode(int closeMode) {
        this.closeMode = closeMode;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Strings such as nonce are stored as given, with no length or format check.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public int getLockMode() {
        return lockMode;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }
}
