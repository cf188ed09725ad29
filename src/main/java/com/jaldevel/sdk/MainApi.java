package com.jaldevel.sdk;

import android.content.Context;

import com.jaldevel.sdk.callback.IAddfingerprintCallback;
import com.jaldevel.sdk.callback.IAddpwdCallback;
import com.jaldevel.sdk.callback.IAssociateDeviceCallback;
import com.jaldevel.sdk.callback.IConfigCallback;
import com.jaldevel.sdk.callback.IConfigTongueCallback;
import com.jaldevel.sdk.callback.IConnectDeviceCallback;
import com.jaldevel.sdk.callback.IDeletefingerprintCallback;
import com.jaldevel.sdk.callback.IDeletepwdCallback;
import com.jaldevel.sdk.callback.IDeleterecordsCallback;
import com.jaldevel.sdk.callback.IGetDeviceStatusCallback;
import com.jaldevel.sdk.callback.IGetDeviceVoltageCallback;
import com.jaldevel.sdk.callback.IGetDynamicPasswordCallback;
import com.jaldevel.sdk.callback.IGetOtptimeCallback;
import com.jaldevel.sdk.callback.IGetRecordCallback;
import com.jaldevel.sdk.callback.IGetfingerprintDistributionCallback;
import com.jaldevel.sdk.callback.IGettimeCallback;
import com.jaldevel.sdk.callback.ILockCallback;
import com.jaldevel.sdk.callback.IResetKeyCallback;
import com.jaldevel.sdk.callback.ISyncpwdtimeCallback;
import com.jaldevel.sdk.callback.ISynctimeCallback;
import com.jaldevel.sdk.callback.IUnassociateDeviceCallback;
import com.jaldevel.sdk.callback.IUnlockCallback;

import java.security.NoSuchAlgorithmException;

/*
 * This class is a facade delegating every call to the LockController.
 * it serves as the entry of the lock SDK.
 */
public class MainApi {
    private LockController lockController;

    public MainApi(Context context, String code, String delegatedKey) {
        lockController = new LockController(context, code, delegatedKey);
    }

    public void connect(
            final IConnectDeviceCallback connectDeviceCallback,
            final IGetDeviceStatusCallback deviceStatusCallback
    ) {
        lockController.connect(connectDeviceCallback, deviceStatusCallback);
    }

    public void disconnect() {
        lockController.disconnect2();
    }

    public void getDeviceStatus(
            final String code,
            final IGetDeviceStatusCallback callback
    ) {
        lockController.getDeviceStatus(code, callback);
    }

    public void getDeviceVoltage(
            final String code,
            final IGetDeviceVoltageCallback callback
    ) {
        lockController.getDeviceVoltage(code, callback);
    }

    public void unlock(
            final String code,
            final IUnlockCallback callback
    ) {
        lockController.unlock(code, callback);
    }

    public void lock(
            final String code,
            final ILockCallback callback
    ) {
        lockController.lock(code, callback);
    }

    public void syncTime(
            final String code,
            final long timestamp,
            final ISynctimeCallback synctimeCallback
    ) {
        lockController.syncTime(code, timestamp, synctimeCallback);
    }

    public void getTime(
            final String code,
            final IGettimeCallback gettimeCallback
    ) {
        lockController.getTime(code, gettimeCallback);
    }

    public void getRrecord(
            final String code,
            final int count,
            final IGetRecordCallback getRecordCallback
    ) {
        lockController.getRecords(code, count, getRecordCallback);
    }

    public void resetKey(
            final String code,
            final String masterKey,
            final String delegatedKey,
            final IResetKeyCallback callback
    ) {
        lockController.resetKey(code, masterKey, delegatedKey, callback);
    }

    public void config(
            final String code,
            final int time,//自动上锁时间
            final int direction,//门锁方向
            final long date,//今日密码时间
            final int direction1,//开关门方向
            final long lockTongueTime,//锁舌时间
            final int lockTongueLength,//锁舌长度
            final IConfigCallback callback
    ) {
        lockController.configLock(code, time, direction, date, direction1, lockTongueTime, lockTongueLength, callback);
    }

    public void configTongue(
            final String code,
            final long interval,
            final IConfigTongueCallback callback
    ) {
        lockController.configTongue(code, interval, callback);
    }

    public void addPwd(
            final String code,
            final int pwdtype,
            final String pwd,
            final long startTime,
            final long endTime,
            final int pwdindex,
            final IAddpwdCallback callback
    ) {
        lockController.addPassword(code, pwdtype, pwd, startTime, endTime, pwdindex, callback);
    }

    public void deletePwd(
            final String code,
            final int pwdtype,
            final int index,
            final IDeletepwdCallback callback
    ) {
        lockController.deletePassword(code, pwdtype, index, callback);
    }

    public void addFingerprint(
            final String code,
            final IAddfingerprintCallback callback
    ) {
        lockController.addFingerprint(code, callback);
    }

    public void deleteFingerprint(
            final String code,
            final int fptype,
            final int index,
            final IDeletefingerprintCallback callback
    ) {
        lockController.deleteFingerprint(code, fptype, index, callback);
    }

    public void getFingerprintDistribution(
            final String code,
            final IGetfingerprintDistributionCallback callback
    ) {
        lockController.getFingerprintDistribution(code, callback);
    }

    public void deleteRecords(
            final String code,
            final IDeleterecordsCallback callback
    ) {
        lockController.deleteRecords(code, callback);
    }

    public void associateDevice(
            final String code,
            final String secretKey,
            final String mainKey,
            final IAssociateDeviceCallback callback
    ) {
        lockController.associateDevice(code, secretKey, mainKey, callback);
    }

    public void unAssociateDevice(
            final String code,
            final IUnassociateDeviceCallback callback
    ) {
        lockController.unassociateDevice(code, callback);
    }

    /*misc functions*/
    public String getSnFromSnInfo(String code, String masterKey) {
        return lockController.verifyAndGetSn(code, masterKey);
    }

    public String getLockTypeFromSnInfo(String code, String masterKey) {
        return lockController.verifyAndGetLockType(code, masterKey);
    }

    public String MD5(String code, String masterKey) throws NoSuchAlgorithmException {
        return lockController.md5(code, masterKey);
    }

    public void getDynamicPassword(final String sn, final IGetDynamicPasswordCallback getDynamicPasswordCallback) {
        lockController.getDynamicPassword(sn, getDynamicPasswordCallback);
    }

    public void getOtptime(final String code, IGetOtptimeCallback callback) {
        lockController.getOtpTime(code, callback);
    }

    public void syncPwdtime(final String code, String data, ISyncpwdtimeCallback callback) {
        lockController.syncPwdTime(code, data, callback);
    }

}
