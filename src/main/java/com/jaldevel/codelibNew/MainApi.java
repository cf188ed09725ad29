/*
 * Exposes the library's public static entry points. Every method forwards its arguments in order
 * to one static method of LockCommands and returns that String unchanged, with no checks, state or
 * conversion of its own. Many operations come in two forms: one taking mainKey with lockSn or
 * seriesNo, and one taking sninfo with sdkKey. Several sninfo forms also have an overload that
 * drops mainKey and passes null in its place.
 */
package com.jaldevel.codelibNew;

public class MainApi {

    /**
     * Takes mainKey, seriesNo and lockSn but no sninfo or sdkKey, passed to buildKeyPacket in that
     * order after lockStatus.
     */
    public static String initializeTheDevice(String lockStatus, String mainKey, String seriesNo, String lockSn) {
        return LockCommands.buildKeyPacket(lockStatus, mainKey, seriesNo, lockSn);
    }

    /**
     * The only wrapper that forwards a token; it goes between mainKey and sdkKey.
     */
    public static String resetkeySdk(String lockStatus, String sninfo, String mainKey, String token, String sdkKey) {
        return LockCommands.buildLockSettingsPacket(lockStatus, sninfo, mainKey, token, sdkKey);
    }

    public static String setBindkeySdk(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildSetupPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    /**
     * Same four string parameters and order as setBindkeySdk, sent to a different builder.
     */
    public static String deleteBindkeySdk(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildAdminPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    /**
     * The three-argument deleteLockRecords below reaches the same builder with mainKey null.
     */
    public static String deleteLockRecords(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildSerialPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    /**
     * The three ints go through as given, in the order length, maxVaildLength, pageSize, ahead of
     * sdkKey.
     */
    public static String getLockRecordsNew(String lockStatus, String sninfo, String mainKey, int length, int maxVaildLength, int pageSize, String sdkKey) {
        return LockCommands.buildTimedPacket(lockStatus, sninfo, mainKey, length, maxVaildLength, pageSize, sdkKey);
    }

    /**
     * Has mainKey and sends code before length; the New form below drops mainKey, moves sdkKey to
     * third place and uses another builder.
     */
    public static String updateLockRecordsNumber(String lockStatus, String sninfo, String mainKey, int code, int length, String sdkKey) {
        return LockCommands.buildDelayedPacket(lockStatus, sninfo, mainKey, code, length, sdkKey);
    }

    public static String updateLockRecordsNumberNew(String lockStatus, String sninfo, String sdkKey, int code, int length) {
        return LockCommands.buildWindowPacket(lockStatus, sninfo, sdkKey, code, length);
    }

    /**
     * getLockPwdModel calls the same builder with the same arguments, so both build from identical
     * input.
     */
    public static String resetPosition(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineSettingPacket(lockStatus, mainKey, seriesNo);
    }

    /**
     * Same builder and arguments as getLockPwdModelSdk.
     */
    public static String resetPositionSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedOfflinePacket(lockStatus, sninfo, sdkKey);
    }

    /**
     * duration is forwarded as the last argument, after lockSn and seriesNo.
     */
    public static String updateTongueTime(String lockStatus, String mainKey, String lockSn, String seriesNo, int duration) {
        return LockCommands.buildCounterPacket(lockStatus, mainKey, lockSn, seriesNo, duration);
    }

    /**
     * sninfo and sdkKey form of updateTongueTime, with no overload taking mainKey.
     */
    public static String updateTongueTimeSdk(String lockStatus, String sninfo, String sdkKey, int duration) {
        return LockCommands.buildVerifiedCounterPacket(lockStatus, sninfo, sdkKey, duration);
    }


    public static String deleteLockRecords(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildSerialPacket(lockStatus, sninfo, null, sdkKey);
    }

    /**
     * No lockStatus here; count follows sninfo, and the three-argument overload passes null for
     * mainKey.
     */
    public static String upgrade(String sninfo, int count, String mainKey, String sdkKey) {
        return LockCommands.buildPacketWithCount(sninfo, count, mainKey, sdkKey);
    }

    public static String upgrade(String sninfo, int count, String sdkKey) {
        return LockCommands.buildPacketWithCount(sninfo, count, null, sdkKey);
    }

    /**
     * Eleven values pass in this order; the overload below is the same except mainKey is null, and
     * the long state values are not narrowed.
     */
    public static String configLockSdk(String lockStatus, String sninfo, int batteryLevel, int lockSwitch, long lockSwitchState, int alarmflag, long alarmSettingState, int strapSwitch, long strapSwitchState, String mainKey, String sdkKey) {
        return LockCommands.buildFullStatePacket(lockStatus, sninfo, batteryLevel, lockSwitch, lockSwitchState, alarmflag, alarmSettingState, strapSwitch, strapSwitchState, mainKey, sdkKey);
    }

    public static String configLockSdk(String lockStatus, String sninfo, int batteryLevel, int lockSwitch, long lockSwitchState, int alarmflag, long alarmSettingState, int strapSwitch, long strapSwitchState, String sdkKey) {
        return LockCommands.buildFullStatePacket(lockStatus, sninfo, batteryLevel, lockSwitch, lockSwitchState, alarmflag, alarmSettingState, strapSwitch, strapSwitchState, null, sdkKey);
    }

    /**
     * mainKey form with its own parameter set (vot, ut, alarmST, lockST) and a different builder
     * from configLockSdk.
     */
    public static String configLock(String lockStatus, String mainKey, String lockSn, String seriesNo, int lockSwitch, int vot, long ut, int alarmflag, long alarmST, long lockST, int strapSwitch) {
        return LockCommands.buildExtendedPacket(lockStatus, mainKey, lockSn, seriesNo, lockSwitch, vot, ut, alarmflag, alarmST, lockST, strapSwitch);
    }

    /**
     * type is forwarded between sninfo and mainKey; the next overload sends null for mainKey.
     */
    public static String lockOperationSdk(String lockStatus, String sninfo, int type, String mainKey, String sdkKey) {
        return LockCommands.buildTimestampPacket(lockStatus, sninfo, type, mainKey, sdkKey);
    }

    public static String lockOperationSdk(String lockStatus, String sninfo, int type, String sdkKey) {
        return LockCommands.buildTimestampPacket(lockStatus, sninfo, type, null, sdkKey);
    }

    public static String lockOperation(String lockStatus, String mainKey, String lockSn, String seriesNo, int type) {
        return LockCommands.buildOfflineTimestampPacket(lockStatus, mainKey, lockSn, seriesNo, type);
    }

    /**
     * Takes an int packageNum where lockOperation takes lockStatus.
     */
    public static String lockOperation_wifi(int packageNum, String mainKey, String lockSn, String seriesNo, int type) {
        return LockCommands.buildSessionlessPacket(packageNum, mainKey, lockSn, seriesNo, type);
    }

    /**
     * timeStamp is passed on as a long; the overload below sends null for mainKey.
     */
    public static String setLocalTime(String lockStatus, String sninfo, long timeStamp, String mainKey, String sdkKey) {
        return LockCommands.buildLockTypePacket(lockStatus, sninfo, timeStamp, mainKey, sdkKey);
    }

    public static String setLocalTime(String lockStatus, String sninfo, long timeStamp, String sdkKey) {
        return LockCommands.buildLockTypePacket(lockStatus, sninfo, timeStamp, null, sdkKey);
    }

    /**
     * The three-argument form below reaches the same builder with mainKey null.
     */
    public static String getLockRecords(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildLandlordPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    public static String getLockRecords(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildLandlordPacket(lockStatus, sninfo, null, sdkKey);
    }

    /**
     * Has no overload without mainKey.
     */
    public static String getLockTime(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildVerifiedResetPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    public static String getLockPwdModel(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineSettingPacket(lockStatus, mainKey, seriesNo);
    }

    public static String getLockPwdModelSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedOfflinePacket(lockStatus, sninfo, sdkKey);
    }

    /**
     * Takes the same three mainKey-side values as resetPosition but forwards them to
     * buildOfflineInfoPacket.
     */
    public static String getLockConfigurationInfo(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineInfoPacket(lockStatus, mainKey, seriesNo);
    }

    public static String getLockConfigurationInfoSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedInfoPacket(lockStatus, sninfo, sdkKey);
    }


    /**
     * The three-argument overload below passes null mainKey to the same builder.
     */
    public static String changeStateBeforUpgradeLock(String lockStatus, String sninfo, String mainKey, String sdkKey) {
        return LockCommands.buildDefaultKeyPacket(lockStatus, sninfo, mainKey, sdkKey);
    }

    public static String changeStateBeforUpgradeLock(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildDefaultKeyPacket(lockStatus, sninfo, null, sdkKey);
    }



    /**
     * These lookups take no lockStatus; they pass only sninfo and sdkKey.
     */
    public static String getSnFromSnInfo(String sninfo, String sdkKey) {
        return LockCommands.getLockSn(sninfo, sdkKey);
    }

    public static String getLockTypeFromSnInfo(String sninfo, String sdkKey) {
        return LockCommands.getLockType(sninfo, sdkKey);
    }

    /**
     * time is forwarded as given; no unit conversion happens here.
     */
    public static String createDayKey(String sninfo, long time, String sdkKey) {
        return LockCommands.generateToken(sninfo, time, sdkKey);
    }

    public static String createTempKey(String sninfo, String sdkKey) {
        return LockCommands.generateMainKeyToken(sninfo, sdkKey);
    }


    /**
     * The lock's own mainKey and seriesNo come first, then the peer's key, secret and serial
     * number.
     */
    public static String fingerPrintDeviceConnectLock(String lockStatus, String mainKey, String seriesNo, String peerMainKey, String peerSecretKey, String peerSerialNo) {
        return LockCommands.buildLinkPacket(lockStatus, mainKey, seriesNo, peerMainKey, peerSecretKey, peerSerialNo);
    }

    public static String fingerPrintDeviceDisconnectLock(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineSyncPacket(lockStatus, mainKey, seriesNo);
    }

    /**
     * Device values follow the lock's sninfo and sdkKey.
     */
    public static String fingerPrintDeviceConnectLockSdk(String lockStatus, String sninfo, String sdkKey, String deviceSninfo, String deviceSdkKey) {
        return LockCommands.buildVerifiedLinkPacket(lockStatus, sninfo, sdkKey, deviceSninfo, deviceSdkKey);
    }

    public static String fingerPrintDeviceDisconnectLockSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedSyncPacket(lockStatus, sninfo, sdkKey);
    }


    /**
     * Same six parameters and order as fingerPrintDeviceConnectLock, but sent to
     * buildUnlinkPacket.
     */
    public static String keyboardDeviceConnectLock(String lockStatus, String mainKey, String seriesNo, String peerMainKey, String peerSecretKey, String peerSerialNo) {
        return LockCommands.buildUnlinkPacket(lockStatus, mainKey, seriesNo, peerMainKey, peerSecretKey, peerSerialNo);
    }

    public static String registeFingerPrint(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineLinkQueryPacket(lockStatus, mainKey, seriesNo);
    }

    /**
     * mPosition and mLength are forwarded unchanged after seriesNo.
     */
    public static String deleteFingerPrint(String lockStatus, String mainKey, String seriesNo, int mPosition, int mLength) {
        return LockCommands.buildOfflineValuePacket(lockStatus, mainKey, seriesNo, mPosition, mLength);
    }

    public static String getFingerPrintDistribution(String lockStatus, String mainKey, String seriesNo) {
        return LockCommands.buildOfflineReadPacket(lockStatus, mainKey, seriesNo);
    }

    public static String registeFingerPrintSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedLinkQueryPacket(lockStatus, sninfo, sdkKey);
    }

    public static String deleteFingerPrintSdk(String lockStatus, String sninfo, String sdkKey, int mPosition, int mLength) {
        return LockCommands.buildVerifiedValuePacket(lockStatus, sninfo, sdkKey, mPosition, mLength);
    }

    public static String getFingerPrintDistributionSdk(String lockStatus, String sninfo, String sdkKey) {
        return LockCommands.buildVerifiedReadPacket(lockStatus, sninfo, sdkKey);
    }


    /**
     * Takes only CPU_ID; no lock status or key is involved.
     */
    public static String getLockBoxRecords(String CPU_ID) {
        return LockCommands.buildRawPacket(CPU_ID);
    }

    /**
     * index, code, startTime, endTime and codeType follow the key values in this order, and the
     * Sdk form uses the same tail.
     */
    public static String addpassword(String lockStatus, String mainKey, String seriesNo, int index, String code, long startTime, long endTime, int codeType) {
        return LockCommands.buildOfflineCodePacket(lockStatus, mainKey, seriesNo, index, code, startTime, endTime, codeType);
    }

    public static String addpasswordSdk(String lockStatus, String sninfo, String sdkKey, int index, String code, long startTime, long endTime, int codeType) {
        return LockCommands.buildVerifiedCodePacket(lockStatus, sninfo, sdkKey, index, code, startTime, endTime, codeType);
    }

    /**
     * index then codeState; the Sdk form below keeps that tail.
     */
    public static String deletepassword(String lockStatus, String mainKey, String seriesNo, int index, int codeState) {
        return LockCommands.buildOfflineCodeStatePacket(lockStatus, mainKey, seriesNo, index, codeState);
    }

    public static String deletepasswordSdk(String lockStatus, String sninfo, String sdkKey, int index, int codeState) {
        return LockCommands.buildVerifiedCodeStatePacket(lockStatus, sninfo, sdkKey, index, codeState);
    }

    /**
     * timePwd is a String forwarded last.
     */
    public static String syncPwdTime(String lockStatus, String mainKey, String seriesNo, String timePwd) {
        return LockCommands.buildOfflineExtraPacket(lockStatus, mainKey, seriesNo, timePwd);
    }

    public static String syncPwdTimeSdk(String lockStatus, String sninfo, String sdkKey, String timePwd) {
        return LockCommands.buildVerifiedExtraPacket(lockStatus, sninfo, sdkKey, timePwd);
    }
}
