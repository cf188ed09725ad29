package com.jaldevel.codelibNew;

public class MainApi {

    public static String initializeTheDevice(String oldOnwer, String onwer, String sn, String timeSpamp) {
        return LockCommands.buildKeyPacket(oldOnwer, onwer, sn, timeSpamp);
    }

    public static String resetkeySdk(String model, String oldOnwer, String sn, String lockIdModel, String lockTime) {
        return LockCommands.buildLockSettingsPacket(model, oldOnwer, sn, lockIdModel, lockTime);
    }

    public static String setBindkeySdk(String oldOnwer, String onwer, String lockIdModel, String sn) {
        return LockCommands.buildSetupPacket(oldOnwer, onwer, lockIdModel, sn);
    }

    public static String deleteBindkeySdk(String oldOnwer, String onwer, String lockIdModel, String sn) {
        return LockCommands.buildAdminPacket(oldOnwer, onwer, lockIdModel, sn);
    }

    public static String deleteLockRecords(String model, String oldOnwer, String sn, String lockIdModel) {
        return LockCommands.buildSerialPacket(model, oldOnwer, sn, lockIdModel);
    }

    public static String getLockRecordsNew(String startNumber, String oldOnwer, String sn, int length, int maxVaildLength, int pageSize, String lockIdModel) {
        return LockCommands.buildTimedPacket(startNumber, oldOnwer, sn, length, maxVaildLength, pageSize, lockIdModel);
    }

    public static String updateLockRecordsNumber(String model, String oldOwner, String sn, int code, int length, String lockIdModel) {
        return LockCommands.buildDelayedPacket(model, oldOwner, sn, code, length, lockIdModel);
    }

    public static String updateLockRecordsNumberNew(String keyModel, String owner, String lockSN, int code, int length) {
        return LockCommands.buildWindowPacket(keyModel, owner, lockSN, code, length);
    }

    public static String resetPosition(String oldOnwer, String onwer, String lockTime) {
        return LockCommands.buildOfflineSettingPacket(oldOnwer, onwer, lockTime);
    }

    public static String resetPositionSdk(String oldOnwer, String onwer, String lockTime) {
        return LockCommands.buildVerifiedOfflinePacket(oldOnwer, onwer, lockTime);
    }

    public static String updateTongueTime(String model, String oldOnwer, String sn, String lockIdModel, int position) {
        return LockCommands.buildCounterPacket(model, oldOnwer, sn, lockIdModel, position);
    }

    public static String updateTongueTimeSdk(String model, String oldOnwer, String sn, int position) {
        return LockCommands.buildVerifiedCounterPacket(model, oldOnwer, sn, position);
    }


    public static String deleteLockRecords(String model, String oldOnwer, String sn) {
        return LockCommands.buildSerialPacket(model, oldOnwer, null, sn);
    }

    public static String upgrade(String hardWareType, int loca, String oldOnwer, String onwer) {
        return LockCommands.buildPacketWithCount(hardWareType, loca, oldOnwer, onwer);
    }

    public static String upgrade(String model, int position, String lockIdModel) {
        return LockCommands.buildPacketWithCount(model, position, null, lockIdModel);
    }

    public static String configLockSdk(String oldOwner, String owner, int batteryLevel, int lockSwitch, long lockSwitchState, int alarmflag, long alarmSettingState, int strapSwitch, long strapSwitchState, String model, String sn) {
        return LockCommands.buildFullStatePacket(oldOwner, owner, batteryLevel, lockSwitch, lockSwitchState, alarmflag, alarmSettingState, strapSwitch, strapSwitchState, model, sn);
    }

    public static String configLockSdk(String oldOwner, String owner, int batteryLevel, int lockSwitch, long lockSwitchState, int alarmflag, long alarmSettingState, int strapSwitch, long strapSwitchState, String sn) {
        return LockCommands.buildFullStatePacket(oldOwner, owner, batteryLevel, lockSwitch, lockSwitchState, alarmflag, alarmSettingState, strapSwitch, strapSwitchState, null, sn);
    }

    public static String configLock(String oldOwner, String owner, String id, String lockSN, int lockSwitch, int vot, long ut, int alarmflag, long alarmST, long lockST, int strapSwitch) {
        return LockCommands.buildExtendedPacket(oldOwner, owner, id, lockSN, lockSwitch, vot, ut, alarmflag, alarmST, lockST, strapSwitch);
    }

    public static String lockOperationSdk(String timePwd, String model, int biatteryValue, String oldOnwer, String onwer) {
        return LockCommands.buildTimestampPacket(timePwd, model, biatteryValue, oldOnwer, onwer);
    }

    public static String lockOperationSdk(String timePwd, String model, int biatteryValue, String lockSN) {
        return LockCommands.buildTimestampPacket(timePwd, model, biatteryValue, null, lockSN);
    }

    public static String lockOperation(String timePwd, String model, String oldOnwer, String onwer, int biatteryValue) {
        return LockCommands.buildOfflineTimestampPacket(timePwd, model, oldOnwer, onwer, biatteryValue);
    }

    public static String lockOperation_wifi(int actionCode, String oldOnwer, String onwer, String timePwd, int direction) {
        return LockCommands.buildSessionlessPacket(actionCode, oldOnwer, onwer, timePwd, direction);
    }

    public static String setLocalTime(String month, String oldOnwer, long hour, String time, String onwer) {
        return LockCommands.buildLockTypePacket(month, oldOnwer, hour, time, onwer);
    }

    public static String setLocalTime(String hex, String time, long timeStamp, String lockSN) {
        return LockCommands.buildLockTypePacket(hex, time, timeStamp, null, lockSN);
    }

    public static String getLockRecords(String model, String oldOnwer, String sn, String lockIdModel) {
        return LockCommands.buildLandlordPacket(model, oldOnwer, sn, lockIdModel);
    }

    public static String getLockRecords(String model, String oldOnwer, String lockIdModel) {
        return LockCommands.buildLandlordPacket(model, oldOnwer, null, lockIdModel);
    }

    public static String getLockTime(String model, String oldOnwer, String sn, String lockIdModel) {
        return LockCommands.buildVerifiedResetPacket(model, oldOnwer, sn, lockIdModel);
    }

    public static String getLockPwdModel(String code, String oldOnwer, String onwer) {
        return LockCommands.buildOfflineSettingPacket(code, oldOnwer, onwer);
    }

    public static String getLockPwdModelSdk(String code, String oldOnwer, String onwer) {
        return LockCommands.buildVerifiedOfflinePacket(code, oldOnwer, onwer);
    }

    public static String getLockConfigurationInfo(String oldOwner, String sn, String configInfo) {
        return LockCommands.buildOfflineInfoPacket(oldOwner, sn, configInfo);
    }

    public static String getLockConfigurationInfoSdk(String oldOwner, String sn, String configInfo) {
        return LockCommands.buildVerifiedInfoPacket(oldOwner, sn, configInfo);
    }


    public static String changeStateBeforUpgradeLock(String mac, String oldOnwer, String onwer, String ifOtaUpgrade) {
        return LockCommands.buildDefaultKeyPacket(mac, oldOnwer, onwer, ifOtaUpgrade);
    }

    public static String changeStateBeforUpgradeLock(String snInfo, String oldOnwer, String ifOtaUpgrade) {
        return LockCommands.buildDefaultKeyPacket(snInfo, oldOnwer, null, ifOtaUpgrade);
    }



    public static String getSnFromSnInfo(String serialNo, String hex) {
        return LockCommands.getLockSn(serialNo, hex);
    }

    public static String getLockTypeFromSnInfo(String serial, String hex) {
        return LockCommands.getLockType(serial, hex);
    }

    public static String createDayKey(String oldOnwer, long number, String onwer) {
        return LockCommands.generateToken(oldOnwer, number, onwer);
    }

    public static String createTempKey(String lockSN, String count) {
        return LockCommands.generateMainKeyToken(lockSN, count);
    }


    public static String fingerPrintDeviceConnectLock(String oldOnwer, String onwer, String lockIdModel, String model, String fingerPrintType, String sn) {
        return LockCommands.buildLinkPacket(oldOnwer, onwer, lockIdModel, model, fingerPrintType, sn);
    }

    public static String fingerPrintDeviceDisconnectLock(String oldOnwer, String onwer, String lockIdModel) {
        return LockCommands.buildOfflineSyncPacket(oldOnwer, onwer, lockIdModel);
    }

    public static String fingerPrintDeviceConnectLockSdk(String oldOnwer, String onwer, String model, String fingerPrintType, String sn) {
        return LockCommands.buildVerifiedLinkPacket(oldOnwer, onwer, model, fingerPrintType, sn);
    }

    public static String fingerPrintDeviceDisconnectLockSdk(String oldOnwer, String onwer, String lockIdModel) {
        return LockCommands.buildVerifiedSyncPacket(oldOnwer, onwer, lockIdModel);
    }


    public static String keyboardDeviceConnectLock(String oldOnwer, String onwer, String lockIdModel, String model, String fingerPrintType, String sn) {
        return LockCommands.buildUnlinkPacket(oldOnwer, onwer, lockIdModel, model, fingerPrintType, sn);
    }

    public static String registeFingerPrint(String oldOnwer, String onwer, String lockIdModel) {
        return LockCommands.buildOfflineLinkQueryPacket(oldOnwer, onwer, lockIdModel);
    }

    public static String deleteFingerPrint(String oldOnwer, String onwer, String lockIdModel, int mPosition, int mLength) {
        return LockCommands.buildOfflineValuePacket(oldOnwer, onwer, lockIdModel, mPosition, mLength);
    }

    public static String getFingerPrintDistribution(String oldOnwer, String onwer, String lockIdModel) {
        return LockCommands.buildOfflineReadPacket(oldOnwer, onwer, lockIdModel);
    }

    public static String registeFingerPrintSdk(String oldOnwer, String onwer, String lockIdModel) {
        return LockCommands.buildVerifiedLinkQueryPacket(oldOnwer, onwer, lockIdModel);
    }

    public static String deleteFingerPrintSdk(String oldOnwer, String onwer, String lockIdModel, int mPosition, int mLength) {
        return LockCommands.buildVerifiedValuePacket(oldOnwer, onwer, lockIdModel, mPosition, mLength);
    }

    public static String getFingerPrintDistributionSdk(String oldOnwer, String onwer, String sn) {
        return LockCommands.buildVerifiedReadPacket(oldOnwer, onwer, sn);
    }


    public static String getLockBoxRecords(String CPU_ID) {
        return LockCommands.buildRawPacket(CPU_ID);
    }

    public static String addpassword(String oldOnwer, String onwer, String sn, int mCurrentNumber, String mScreteKey, long mStartTime, long mEndTime, int mType) {
        return LockCommands.buildOfflineCodePacket(oldOnwer, onwer, sn, mCurrentNumber, mScreteKey, mStartTime, mEndTime, mType);
    }

    public static String addpasswordSdk(String oldOnwer, String onwer, String sn, int mCurrentNumber, String mScreteKey, long mStartTime, long mEndTime, int mType) {
        return LockCommands.buildVerifiedCodePacket(oldOnwer, onwer, sn, mCurrentNumber, mScreteKey, mStartTime, mEndTime, mType);
    }

    public static String deletepassword(String mOldOnwer, String mOnwer, String mSn, int mCurrentNumber, int type) {
        return LockCommands.buildOfflineCodeStatePacket(mOldOnwer, mOnwer, mSn, mCurrentNumber, type);
    }

    public static String deletepasswordSdk(String mOldOnwer, String mOnwer, String mSn, int mCurrentNumber, int type) {
        return LockCommands.buildVerifiedCodeStatePacket(mOldOnwer, mOnwer, mSn, mCurrentNumber, type);
    }

    public static String syncPwdTime(String oldOwner, String onwer, String sn, String timePwd) {
        return LockCommands.buildOfflineExtraPacket(oldOwner, onwer, sn, timePwd);
    }

    public static String syncPwdTimeSdk(String oldOwner, String onwer, String sn, String timePwd) {
        return LockCommands.buildVerifiedExtraPacket(oldOwner, onwer, sn, timePwd);
    }
}
