/*
 * Exposes the lock SDK's operations by forwarding each call, with its arguments in declared order,
 * to one LockController built in the constructor from the context, sninfo and sdkKey. Operation
 * methods return nothing and take a callback interface that is handed on untouched, so results
 * must come back through that callback. The helpers for sn, lock type and MD5 instead return a
 * String directly. The constructor must run first, since every other method uses the controller it
 * sets.
 */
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
    /**
     * Set once in the constructor and never reassigned, so every call reaches the same controller
     * instance and whatever state it keeps.
     */
    private LockController lockController;

    /**
     * The sninfo and sdkKey given here go only to the controller; most methods still take their
     * own sninfo on each call.
     */
    public MainApi(Context context, String sninfo, String sdkKey) {
        lockController = new LockController(context, sninfo, sdkKey);
    }

    public void connect(
            final IConnectDeviceCallback connectDeviceCallback,
            final IGetDeviceStatusCallback deviceStatusCallback
    ) {
        // Two callbacks are passed on, one for the connection result and one for device status,
        // neither wrapped nor checked.
        lockController.connect(connectDeviceCallback, deviceStatusCallback);
    }

    public void disconnect() {
        // Forwards to disconnect2, not to a controller method named disconnect.
        lockController.disconnect2();
    }

    public void getDeviceStatus(
            final String sninfo,
            final IGetDeviceStatusCallback callback
    ) {
        lockController.getDeviceStatus(sninfo, callback);
    }

    public void getDeviceVoltage(
            final String sninfo,
            final IGetDeviceVoltageCallback callback
    ) {
        lockController.getDeviceVoltage(sninfo, callback);
    }

    public void unlock(
            final String sninfo,
            final IUnlockCallback callback
    ) {
        lockController.unlock(sninfo, callback);
    }

    public void lock(
            final String sninfo,
            final ILockCallback callback
    ) {
        lockController.lock(sninfo, callback);
    }

    public void syncTime(
            final String sninfo,
            final long timestamp,
            final ISynctimeCallback synctimeCallback
    ) {
        lockController.syncTime(sninfo, timestamp, synctimeCallback);
    }

    public void getTime(
            final String sninfo,
            final IGettimeCallback gettimeCallback
    ) {
        lockController.getTime(sninfo, gettimeCallback);
    }

    public void getRrecord(
            final String sninfo,
            final int count,
            final IGetRecordCallback getRecordCallback
    ) {
        // The public name getRrecord maps to the controller's getRecords, with count passed
        // through unchanged.
        lockController.getRecords(sninfo, count, getRecordCallback);
    }

    public void resetKey(
            final String sninfo,
            final String masterKey,
            final String sdkKey,
            final IResetKeyCallback callback
    ) {
        // This sdkKey is an argument of its own, apart from the one given to the constructor.
        lockController.resetKey(sninfo, masterKey, sdkKey, callback);
    }

    public void config(
            final String sninfo,
            final int time,//自动上锁时间
            final int direction,//门锁方向
            final long date,//今日密码时间
            final int doorDirection,//开关门方向
            final long lockTongueTime,//锁舌时间
            final int lockTongueLength,//锁舌长度
            final IConfigCallback callback
    ) {
        // Seven values plus the callback go through in declared order, so any change to this
        // parameter list has to match configLock's order.
        lockController.configLock(sninfo, time, direction, date, doorDirection, lockTongueTime, lockTongueLength, callback);
    }

    public void configTongue(
            final String sninfo,
            final long interval,
            final IConfigTongueCallback callback
    ) {
        // The long interval is passed through as is.
        lockController.configTongue(sninfo, interval, callback);
    }

    public void addPwd(
            final String sninfo,
            final int pwdtype,
            final String pwd,
            final long startTime,
            final long endTime,
            final int pwdindex,
            final IAddpwdCallback callback
    ) {
        // Forwards to addPassword in the order pwdtype, pwd, startTime, endTime, pwdindex.
        lockController.addPassword(sninfo, pwdtype, pwd, startTime, endTime, pwdindex, callback);
    }

    public void deletePwd(
            final String sninfo,
            final int pwdtype,
            final int index,
            final IDeletepwdCallback callback
    ) {
        // Forwards to deletePassword with pwdtype before index.
        lockController.deletePassword(sninfo, pwdtype, index, callback);
    }

    public void addFingerprint(
            final String sninfo,
            final IAddfingerprintCallback callback
    ) {
        // Takes only sninfo and the callback; unlike deleteFingerprint, no type or index is
        // passed.
        lockController.addFingerprint(sninfo, callback);
    }

    public void deleteFingerprint(
            final String sninfo,
            final int fptype,
            final int index,
            final IDeletefingerprintCallback callback
    ) {
        // fptype and index go through in that order, matching the shape of deletePwd.
        lockController.deleteFingerprint(sninfo, fptype, index, callback);
    }

    public void getFingerprintDistribution(
            final String sninfo,
            final IGetfingerprintDistributionCallback callback
    ) {
        lockController.getFingerprintDistribution(sninfo, callback);
    }

    public void deleteRecords(
            final String sninfo,
            final IDeleterecordsCallback callback
    ) {
        lockController.deleteRecords(sninfo, callback);
    }

    public void associateDevice(
            final String sninfo,
            final String deviceSninfo,
            final String deviceSdkKey,
            final IAssociateDeviceCallback callback
    ) {
        // Passes the second device's sninfo and sdkKey along with the first device's sninfo.
        lockController.associateDevice(sninfo, deviceSninfo, deviceSdkKey, callback);
    }

    public void unAssociateDevice(
            final String sninfo,
            final IUnassociateDeviceCallback callback
    ) {
        // Forwards to unassociateDevice, whose name differs in case from this method.
        lockController.unassociateDevice(sninfo, callback);
    }

    /*misc functions*/
    public String getSnFromSnInfo(String sninfo, String sdkKey) {
        // Returns the controller's result directly rather than through a callback, using the
        // sdkKey given here, not the constructor's.
        return lockController.verifyAndGetSn(sninfo, sdkKey);
    }

    public String getLockTypeFromSnInfo(String sninfo, String sdkKey) {
        // Same pattern as getSnFromSnInfo, forwarding to verifyAndGetLockType.
        return lockController.verifyAndGetLockType(sninfo, sdkKey);
    }

    public String MD5(String text, String key) throws NoSuchAlgorithmException {
        // A NoSuchAlgorithmException from the controller's md5 is not caught here and reaches the
        // caller.
        return lockController.md5(text, key);
    }

    public void getDynamicPassword(final String sninfo, final IGetDynamicPasswordCallback getDynamicPasswordCallback) {
        lockController.getDynamicPassword(sninfo, getDynamicPasswordCallback);
    }

    public void getOtptime(final String sninfo, IGetOtptimeCallback callback) {
        // Forwards to getOtpTime; the callback parameter here is not final, unlike most others,
        // which changes nothing for callers.
        lockController.getOtpTime(sninfo, callback);
    }

    public void syncPwdtime(final String sninfo, String pwdSyncTime, ISyncpwdtimeCallback callback) {
        // pwdSyncTime is a String here, whereas syncTime takes its timestamp as a long.
        lockController.syncPwdTime(sninfo, pwdSyncTime, callback);
    }

}
