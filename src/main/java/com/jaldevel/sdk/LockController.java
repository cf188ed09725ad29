/*
 * Drives a Bluetooth lock through a two-step exchange. Each public operation stores its arguments
 * and callback in fields, sets a numeric command code and asks the lock for its advertising data.
 * When that data reaches the shared write callback, the lock status is reported and any pending
 * command's directive is built with MainApi and sent. The lock's answer returns through the same
 * callback and is routed by data type to the stored callback. Every operation except the two OTP
 * ones needs a successful connect first, and only one can be in flight because all share the
 * command field.
 */
package com.jaldevel.sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.jaldevel.blellibNew.LockManager;
import com.jaldevel.blellibNew.bluetooth.ClientManager;
import com.jaldevel.blellibNew.bluetooth.IConnectCallBack;
import com.jaldevel.blellibNew.bluetooth.ISearchCallBack;
import com.jaldevel.blellibNew.bluetooth.IWriteCallBack;
import com.jaldevel.blellibNew.datafactory.LockerAdvertising;
import com.jaldevel.blellibNew.datafactory.LockerModel;
import com.jaldevel.blellibNew.datafactory.Methods;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;
import com.jaldevel.blellibNew.sqlite.DBHelper;
import com.jaldevel.codelibNew.MainApi;
import com.jaldevel.codelibNew.ResultCode;
import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;
import com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory;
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
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.otp.password.generator.OtpGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LockController {

    /**
     * Passed with sninfo to every MainApi call and to the OTP secret derivation. resetKey replaces
     * it, so every later operation uses the new key.
     */
    private String sdkKey;
    /**
     * The last 32 characters are a signature over the rest, which is why several methods cut them
     * off before decoding. Every operation overwrites this field with its own argument before
     * running.
     */
    private String sninfo;
    /**
     * Derived from sninfo once in connect. It keys the sdk_lockmodel row and is handed to
     * LockManager and to the advertising parser.
     */
    private String lockSn;
    /**
     * Comes either from the cached database row or from the first scan result. It is serialized
     * back into the database after every reply the lock sends.
     */
    private LockerModel lockerModel;
    private LockManager lockManager;
    /**
     * Set only by the connect callback. Operations that talk to the lock refuse to run while it is
     * false.
     */
    private boolean connected;
    private Context context;
    private LockerAdvertising advertising;
    /**
     * Chooses which directive the next advertising reply triggers: 1 unlock, 2 lock, 3 sync time,
     * 4 records, 5 config, 7 reset key, 8 get time, 9 tongue, 11/12 add/delete password, 14/15
     * add/delete fingerprint, 16 distribution, 18 delete records, 19/20 associate/unassociate, 21
     * status, 22 voltage, 23 password time. Every non-advertising reply and every failure resets
     * it to 0.
     */
    private int command;
    private long localTime;
    private long dayPasswordTime;
    private long lockTongueTime;
    private long tongueTime;
    private String password;
    private long pwdStartTime;
    private long pwdEndTime;
    private String pwdSyncTime;
    private String resetKeyData;
    private String deviceSninfo;
    private String deviceSdkKey;
    private String lockType;
    /**
     * 1 fetches all records in one request answered by a type 3 reply; 2 fetches them in batches
     * through type 16 and type 17 replies. Any other value sends nothing.
     */
    private int recordQueryType;
    private int pwdIndex;
    private int deletePwdIndex;
    private int fingerprintStart;
    private int fingerprintEnd;
    /**
     * These three counts are overwritten by each type 16 reply, and the batch loop computes its
     * next request window from them.
     */
    private int recordNumberRead;
    private int recordNumberTotal;
    private int recordNumberRemain;
    private int pwdType;
    private int autoLockTime;
    private int lockDirection;
    private int doorDirection;
    private int lockTongueLength;
    private int startIndex;
    private int endIndex;
    private IConnectDeviceCallback connectDeviceCallback;
    private IGetDeviceStatusCallback deviceStatusCallback;
    private IUnlockCallback unlockCallback;
    private ILockCallback lockCallback;
    private ISynctimeCallback syncTimeCallback;
    private IGetDeviceStatusCallback getDeviceStatusCallback;
    private IGetDeviceVoltageCallback getDeviceVoltageCallback;
    private IGettimeCallback getTimeCallback;
    private IGetRecordCallback getRecordCallback;
    private IResetKeyCallback resetKeyCallback;
    private IConfigCallback configCallback;
    private IConfigTongueCallback configTongueCallback;
    private IAddpwdCallback addPwdCallback;
    private IDeletepwdCallback deletePwdCallback;
    private IAddfingerprintCallback addFingerprintCallback;
    private IDeletefingerprintCallback deleteFingerprintCallback;
    private IDeleterecordsCallback deleteRecordsCallback;
    private IAssociateDeviceCallback associateDeviceCallback;
    private IUnassociateDeviceCallback unassociateDeviceCallback;
    private IGetfingerprintDistributionCallback getFingerprintDistributionCallback;
    private IGetOtptimeCallback getOtpTimeCallback;
    private IGetDynamicPasswordCallback getDynamicPasswordCallback;
    private ISyncpwdtimeCallback syncPwdTimeCallback;
    /**
     * Collects batched records across type 16 replies until the final type 17 reply hands the
     * whole list over. It is cleared each time a record query (command 4) starts.
     */
    private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

    /**
     * Only handed to unregisterConnectStatusListener in disconnect2; its handler ignores every
     * status change.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
        }
    };

    /**
     * On success this marks the controller connected, notifies the caller and immediately requests
     * advertising data. That way the lock's first status reaches deviceStatusCallback right after
     * connecting. On failure the numeric status is passed on as a string.
     */
    private IConnectCallBack connectCallBack = new IConnectCallBack() {

        @Override
        public void onSuccess(int status) {
            connected = true;
            connectDeviceCallback.onSuccess();
            requestAdvertising();
        }

        @Override
        public void onFailed(int status) {
            connected = false;
            connectDeviceCallback.onFailed(String.valueOf(status));
        }
    };
    /**
     * Starts false. Every directive-sending operation sets it, and so does every result or failure
     * reply. An advertising reply consumed with a non-zero command clears it, so one advertising
     * reply triggers at most one directive.
     */
    private boolean commandPending;
    /**
     * Receives every frame the lock sends back. Advertising frames carry status and the data
     * needed to build a directive; other frames carry command results. Both paths end by saving
     * lockerModel.
     */
    private final IWriteCallBack writeCallBack = new IWriteCallBack() {

        @Override
        public void onSuccess(byte[] bytes) {
            // Advertising frame: report status, answer status or voltage queries, then send the
            // pending directive if there is one.
            if (ResultMonitor.isAdvertising(bytes)) {
                if (lockerModel != null) {
                    // The raw frame is stored in the model, so the copy saved at the end of this
                    // method reflects the latest advertising data.
                    lockerModel.setBytes(bytes);

                    advertising = ResultMonitor.transferDataToAdv(lockSn,
                            bytes);
                    int states = advertising.getStates();
                    int magnetStates = advertising.getMagnetStates();
                    // Five states are used only when the door magnet is enabled, the board model
                    // is below 4 and the firmware is 1.2.0 or later. For example "1.10.0"
                    // qualifies because compareVersion compares numbers. A combination not listed,
                    // such as states 0x01 with magnetStates 2, reports nothing.
                    if (advertising.isMagnetEnable() && advertising.getBordModel() < 4 && compareVersion(advertising.getSoftVersion(), "1.2.0") >= 0) {
                        if (states == 0x02) { // jammed
                            deviceStatusCallback.states(StatusCode.JAMMED.getCode());
                        } else if (states == 0x01 && magnetStates == 0) {//unlocked open
                            deviceStatusCallback.states(StatusCode.UNLOCKED_OPENED.getCode());
                        } else if (states == 0x00 && magnetStates == 0) {// locked open
                            deviceStatusCallback.states(StatusCode.LOCKED_OPENED.getCode());
                        } else if (states == 0x01 && magnetStates == 1) {// unlocked close
                            deviceStatusCallback.states(StatusCode.UNLOCKED_CLOSED.getCode());
                        } else if (states == 0x00 && magnetStates == 1) {// locked close
                            deviceStatusCallback.states(StatusCode.LOCKED_CLOSED.getCode());
                        }
                    } else {
                        // Without the door sensor conditions only jammed, unlocked and locked are
                        // reported. Any other states value produces no callback.
                        if (states == 0x02) {
                            deviceStatusCallback.states(StatusCode.JAMMED.getCode());
                        } else if (states == 0x01) {
                            deviceStatusCallback.states(StatusCode.UNLOCKED.getCode());
                        } else if (states == 0x00) {
                            deviceStatusCallback.states(StatusCode.LOCKED.getCode());
                        }
                    }
                    // The connect-time deviceStatusCallback has already received this status
                    // above. A status query (command 21) additionally answers its own callback
                    // using the same mapping.
                    if (command == 21) {//cmd_query_status
                        if (advertising.isMagnetEnable() && advertising.getBordModel() < 4 && compareVersion(advertising.getSoftVersion(), "1.2.0") >= 0) {
                            if (states == 0x02) { // jammed
                                getDeviceStatusCallback.states(StatusCode.JAMMED.getCode());
                            } else if (states == 0x01 && magnetStates == 0) {//unlocked open
                                getDeviceStatusCallback.states(StatusCode.UNLOCKED_OPENED.getCode());
                            } else if (states == 0x00 && magnetStates == 0) {// locked open
                                getDeviceStatusCallback.states(StatusCode.LOCKED_OPENED.getCode());
                            } else if (states == 0x01 && magnetStates == 1) {// unlocked close
                                getDeviceStatusCallback.states(StatusCode.UNLOCKED_CLOSED.getCode());
                            } else if (states == 0x00 && magnetStates == 1) {// locked close
                                getDeviceStatusCallback.states(StatusCode.LOCKED_CLOSED.getCode());
                            }
                        } else {
                            if (states == 0x02) {
                                getDeviceStatusCallback.states(StatusCode.JAMMED.getCode());
                            } else if (states == 0x01) {
                                getDeviceStatusCallback.states(StatusCode.UNLOCKED.getCode());
                            } else if (states == 0x00) {
                                getDeviceStatusCallback.states(StatusCode.LOCKED.getCode());
                            }
                        }
                    }
                    if (command == 22) {//cmd_getdevicevoltage
                        // The lock type is recomputed from the current sninfo.
                        // BatteryProfile.valueOf needs an exact constant name, and any other value
                        // throws the exception caught below.
                        lockType = MainApi.getLockTypeFromSnInfo(sninfo, sdkKey);
                        float voltage = advertising.getVoltage();
                        BatteryProfile deviceType = null;
                        try {
                            deviceType = BatteryProfile.valueOf(lockType);
                        } catch (IllegalArgumentException e) {
                            // an unknown lock type is answered below
                        }
                        if (deviceType == null) {
                            getDeviceVoltageCallback.onFailed("Unknow deviceType");
                        } else {
                            // Levels are 0 below minimum, 1 from minimum up to nominal, 2 from
                            // nominal up to maximum, and 3 at or above maximum. With a minimum of
                            // 4.0, nominal 4.8 and maximum 6.0, a reading of 5.2 gives 2 and 6.0
                            // gives 3. A NaN reading matches no branch, so no callback fires.
                            if (voltage < deviceType.getMinVoltage()) {
                                getDeviceVoltageCallback.voltage(0);
                            } else if (voltage >= deviceType.getMinVoltage()
                                    && voltage < deviceType.getNominalVoltage()) {
                                getDeviceVoltageCallback.voltage(1);
                            } else if (voltage >= deviceType.getNominalVoltage()
                                    && voltage < deviceType.getMaxVoltage()) {
                                getDeviceVoltageCallback.voltage(2);
                            } else if (voltage >= deviceType.getMaxVoltage()) {
                                getDeviceVoltageCallback.voltage(3);
                            }
                        }
                    }

                    // Directive stage: commands 21 and 22 have no branch here because they were
                    // answered above.
                    if (commandPending) {
                        // With command 0, as on the advertising request sent right after
                        // connecting, the flag stays set. The next operation's advertising reply
                        // can then still trigger its directive.
                        if (command != 0) {
                            commandPending = false;
                        }
                        // Every branch follows one pattern. MainApi builds a directive from the
                        // lock's fresh advertising data plus the stored parameters, and sends it.
                        // A "500" result means no directive could be built: it is reported as a
                        // key error and nothing is sent.
                        if (command == 1) { // unlock
                            String temp = MainApi.lockOperationSdk(
                                    advertising.getData(), sninfo, 1, null,
                                    sdkKey);
                            if ("500".equals(temp)) {
                                unlockCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 2) { // lock
                            String temp = MainApi.lockOperationSdk(
                                    advertising.getData(), sninfo, 2, null,
                                    sdkKey);
                            if ("500".equals(temp)) {
                                lockCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 3) { // syncTime
                            String temp = MainApi
                                    .setLocalTime(advertising.getData(),
                                            sninfo, localTime, null, sdkKey);
                            if ("500".equals(temp)) {
                                syncTimeCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 8) {//get the time of the door lock


                            String temp = MainApi
                                    .getLockTime(advertising.getData(), sninfo, null, sdkKey);
                            if ("500".equals(temp)) {
                                getTimeCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 4) {//查询开锁记录
                            // A new record query drops records left over from any earlier batched
                            // query.
                            recordList.clear();
                            if (recordQueryType == 1) { //查询全部开锁记录
                                String temp = MainApi
                                        .getLockRecords(advertising.getData(), sninfo, null, sdkKey);
                                if ("500".equals(temp)) {
                                    getRecordCallback.onFailed("Key error!");
                                    return;
                                }
                                sendDirective(temp);
                            } else if (recordQueryType == 2) {//分批查询
                                // The (0, 0, 0) request only asks for the counts; the lock answers
                                // with a type 16 reply that starts the batch loop below.
                                String temp = MainApi
                                        .getLockRecordsNew(advertising.getData(), sninfo, null, 0, 0, 0, sdkKey);
                                if ("500".equals(temp)) {
                                    getRecordCallback.onFailed("Key error!");
                                    return;
                                }
                                sendDirective(temp);


                            }
                        } else if (command == 7) {//重置lockkey
                            String temp = MainApi
                                    .resetkeySdk(advertising.getData(), sninfo, null, resetKeyData, sdkKey);
                            if ("500".equals(temp)) {
                                resetKeyCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 5) {//配置门锁参数
                            String temp = MainApi
                                    .configLockSdk(advertising.getData(), sninfo, autoLockTime, lockDirection, dayPasswordTime, doorDirection, lockTongueTime, lockTongueLength, System.currentTimeMillis() / 1000L, null, sdkKey);
                            if ("500".equals(temp)) {
                                configCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);


                        } else if (command == 9) {//配置锁舌时间
                            String temp = MainApi
                                    .updateTongueTimeSdk(advertising.getData(), sninfo, sdkKey, (int) tongueTime);
                            if ("500".equals(temp)) {
                                configTongueCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 11) {//添加密码
                            String temp = MainApi
                                    .addpasswordSdk(advertising.getData(), sninfo, sdkKey, pwdIndex, password, pwdStartTime, pwdEndTime, pwdType);
                            if ("500".equals(temp)) {
                                addPwdCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 12) {//删除密码
                            String temp = MainApi
                                    .deletepasswordSdk(advertising.getData(), sninfo, sdkKey, pwdIndex, deletePwdIndex);
                            if ("500".equals(temp)) {
                                deletePwdCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 14) {//添加指纹
                            String temp = MainApi
                                    .registeFingerPrintSdk(advertising.getData(), sninfo, sdkKey);
                            if ("500".equals(temp)) {
                                addFingerprintCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 15) {//删除指纹
                            String temp = MainApi
                                    .deleteFingerPrintSdk(advertising.getData(), sninfo, sdkKey, fingerprintStart, fingerprintEnd);
                            if ("500".equals(temp)) {
                                deleteFingerprintCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 16) {//查询指纹分布
                            String temp = MainApi
                                    .getFingerPrintDistributionSdk(advertising.getData(), sninfo, sdkKey);
                            if ("500".equals(temp)) {
                                getFingerprintDistributionCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);


                        } else if (command == 18) {//删除操作记录
                            String temp = MainApi
                                    .deleteLockRecords(advertising.getData(), sninfo, sdkKey);
                            if ("500".equals(temp)) {
                                deleteRecordsCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 19) {//关联设备
                            String temp = MainApi
                                    .fingerPrintDeviceConnectLockSdk(advertising.getData(), sninfo, sdkKey, deviceSninfo, deviceSdkKey);
                            if ("500".equals(temp)) {
                                associateDeviceCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 20) {//解除关联设备
                            String temp = MainApi
                                    .fingerPrintDeviceDisconnectLockSdk(advertising.getData(), sninfo, sdkKey);
                            if ("500".equals(temp)) {
                                unassociateDeviceCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        } else if (command == 23) {// sync password time
                            String temp = MainApi
                                    .syncPwdTimeSdk(advertising.getData(), sninfo, sdkKey, pwdSyncTime);
                            if ("500".equals(temp)) {
                                syncPwdTimeCallback.onFailed("Key error!");
                                return;
                            }
                            sendDirective(temp);
                        }

                    }
                }
            } else {
                // Result frame: clearing command and setting commandPending prepares for the next
                // operation. Type codes differ from command codes, for example sync time 3 is
                // answered by 25, get time 8 by 13, reset key 7 by 26 and config 5 by 4.
                command = 0;
                commandPending = true;
                int type = ResultMonitor.checkDataType(bytes);
                if (type == 1) { // unlock
                    unlockCallback.onSuccess();
                } else if (type == 2) { // lock
                    lockCallback.onSuccess();
                } else if (type == 3) { // records
                    List<Map<String, Object>> records = ResultMonitor
                            .transferDataToRecordsNew(bytes);
                    getRecordCallback.onSuccess(records);
                } else if (type == 25) { // syncTime
                    syncTimeCallback.onSuccess();
                } else if (type == 13) { // get time
                    long time = ResultMonitor.getTimeFromData(bytes);
                    // The lock reports minutes, which are converted to milliseconds; for example
                    // 30 becomes 1,800,000.
                    time = time * 60 * 1000;
                    getTimeCallback.onSuccess(time);
                } else if (type == 26) { // reset key
                    // The sninfo content without its 32-character signature is decoded with
                    // sdkKey. The hex resetKeyData, minus its trailing 32 characters, is turned
                    // into bytes and added as mainKey. CommandPacketBuilder then packages the map
                    // for the caller.
                    Map<String, Object> sdkKeySecretKey = BaseUtils.dispose(sninfo.substring(0, sninfo.length() - 32), sdkKey);
                    sdkKeySecretKey.put("mainKey", new String(OTAFactory.hexStr2Byte(resetKeyData.substring(0, resetKeyData.length() - 32))));
                    resetKeyCallback.onSuccess(CommandPacketBuilder.buildPacket(sdkKeySecretKey, sdkKey));
                } else if (type == 4) { // config
                    configCallback.onSuccess();

                } else if (type == 11) { // 添加密码
                    addPwdCallback.onSuccess();
                } else if (type == 12) { // 删除密码
                    deletePwdCallback.onSuccess();
                } else if (type == 7) { // 添加指纹

                    // Byte 6 holds the enrollment status, and bytes 8 and 9 hold the stored
                    // fingerprint number big-endian. For example 0x00, 0x05 gives 5. A status
                    // other than 0 to 3 triggers no callback.
                    byte[] result = ResultMonitor.checkData(bytes);
                    if (result[6] == 1) { // complete
                        byte[] data = new byte[]{result[8], result[9]};
                        addFingerprintCallback.onSuccess(AddFingerprintStatusCode.COMPLETED.getCode(), bytesToInt(data));
                    } else if (result[6] == 0) { // continue collecting
                        addFingerprintCallback.onSuccess(AddFingerprintStatusCode.CONTINUE.getCode(), 0);
                    } else if (result[6] == 2) { // failed
                        addFingerprintCallback.onSuccess(AddFingerprintStatusCode.FAILED.getCode(), 0);
                    } else if (result[6] == 3) { // already exists
                        addFingerprintCallback.onSuccess(AddFingerprintStatusCode.ALREADY_EXIST.getCode(), 0);
                    }
                } else if (type == 8) { // 删除指纹
                    deleteFingerprintCallback.onSuccess();
                } else if (type == 14) { // 删除开锁记录
                    deleteRecordsCallback.onSuccess();
                } else if (type == 5) { // 关联设备
                    associateDeviceCallback.onSuccess();
                } else if (type == 6) { // 解除关联设备
                    unassociateDeviceCallback.onSuccess();
                } else if (type == 9) { // 获取指纹
                    List<Integer> list = ResultMonitor.transferDataToFingerprintDistribution(bytes);
                    getFingerprintDistributionCallback.onSuccess(list);
                } else if (type == 16) {
                    // A type 16 reply carries the batch counters under these exact keys, plus up
                    // to one batch of records under "list".
                    Map<String, Object> map = ResultMonitor.transferDataToRecordsNew1(bytes);
                    recordNumberRead = Integer.parseInt(map.get("recordNumberReaded").toString());
                    recordNumberTotal = Integer.parseInt(map.get("recordNumber").toString());
                    recordNumberRemain = Integer.parseInt(map.get("recordNumberRemind").toString());
                    startIndex = Integer.parseInt(map.get("startIndex").toString());
                    endIndex = Integer.parseInt(map.get("endIndex").toString());
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("list"); //每次只返回20条开锁记录
                    // Nothing has been read yet, so this is the answer to the initial counts
                    // request.
                    if (recordNumberRead == 0) {//之前未读取过记录
                        if (recordNumberRemain == 0) {//未读开锁记录数为0
                            List<Map<String, Object>> list = new ArrayList<>();
                            getRecordCallback.onSuccess(list);
                        } else {
                            // Records are requested newest first in windows of at most 20. For
                            // example, a remain of 45 asks for indexes 44 down to 25, and a remain
                            // of 7 asks for 6 down to 0.
                            if (recordNumberRemain >= 20) {
                                String msg1 = MainApi.getLockRecordsNew(advertising.getData(), sninfo, null, 1, recordNumberRemain - 1, recordNumberRemain - 20, sdkKey);
                                sendDirective(msg1);

                            } else {
                                String msg1 = MainApi.getLockRecordsNew(advertising.getData(), sninfo, null, 1, recordNumberRemain - 1, 0, sdkKey);
                                sendDirective(msg1);

                            }
                        }

                    } else if (recordNumberRead != 0) {//之前读取过开锁记录，但是未读取完
                        // A reply with a null or empty list sends nothing further and calls no
                        // callback.
                        if (dataList != null && (dataList.size() > 0)) {
                            recordList.addAll(dataList);
                            if (recordNumberRemain == 0) {
                                // The read counter is updated on the lock, as (0, 0) when nothing
                                // remains or as (1, recordNumberRead) otherwise. The lock answers
                                // with a type 17 reply.
                                String msg = MainApi.updateLockRecordsNumberNew(advertising.getData(), sninfo, sdkKey, 0, 0);
                                sendDirective(msg);
                            } else {
                                String msg = MainApi.updateLockRecordsNumberNew(advertising.getData(), sninfo, sdkKey, 1, recordNumberRead);
                                sendDirective(msg);
                            }

                        }
                    }
                } else if (type == 17) {
                    // The next window is the count still unread. For example, remain 45 and read
                    // 20 leave 25, which requests 24 down to 5. The loop continues through type 16
                    // and 17 replies until the difference is 0, and then the accumulated list is
                    // delivered.
                    if ((recordNumberRemain - recordNumberRead) == 0) {
                        getRecordCallback.onSuccess(recordList);
                    } else {
                        if ((recordNumberRemain - recordNumberRead) >= 20) {
                            String msg1 = MainApi.getLockRecordsNew(advertising.getData(), sninfo, null, 1, recordNumberRemain - recordNumberRead - 1, recordNumberRemain - recordNumberRead - 20, sdkKey);
                            sendDirective(msg1);
                        } else {
                            String msg1 = MainApi.getLockRecordsNew(advertising.getData(), sninfo, null, 1, recordNumberRemain - recordNumberRead - 1, 0, sdkKey);
                            sendDirective(msg1);
                        }
                    }
                } else if (type == 20) { // sync pwd time
                    syncPwdTimeCallback.onSuccess();
                } else if (type == 18) { // config tongue
                    configTongueCallback.onSuccess();
                }
            }
            // persist the latest lock model for the next connection
            if (lockerModel != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos;
                try {
                    oos = new ObjectOutputStream(bos);
                    oos.writeObject(lockerModel);
                    oos.flush();
                    byte[] lockModels = bos.toByteArray();
                    oos.close();
                    bos.close();
                    DBHelper helper = new DBHelper(context);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.execSQL("update sdk_lockmodel set lockModel=? where lockSn = ?",
                            new Object[]{lockModels, lockSn});
                    db.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

        @Override
        public void onFailed(int i, byte[] bytes) {
            // Same reset as a successful result. The failure code i is passed on as a string to
            // the callback chosen by the reply's data type, and both batch reply types fail the
            // record query.
            command = 0;
            commandPending = true;
            int type = ResultMonitor.checkDataType(bytes);
            if (type == 1) { // unlock
                unlockCallback.onFailed(String.valueOf(i));
            } else if (type == 2) { // lock
                lockCallback.onFailed(String.valueOf(i));
            } else if (type == 3) { // records
                getRecordCallback.onFailed(String.valueOf(i));
            } else if (type == 25) { // syncTime
                syncTimeCallback.onFailed(String.valueOf(i));
            } else if (type == 13) { // get time
                getTimeCallback.onFailed(String.valueOf(i));
            } else if (type == 26) { // reset key
                resetKeyCallback.onFailed(String.valueOf(i));
            } else if (type == 4) { // config
                configCallback.onFailed(String.valueOf(i));

            } else if (type == 11) { // 添加密码
                addPwdCallback.onFailed(String.valueOf(i));
            } else if (type == 12) { // 删除密码
                deletePwdCallback.onFailed(String.valueOf(i));
            } else if (type == 7) { // 添加指纹
                addFingerprintCallback.onFailed(String.valueOf(i));
            } else if (type == 8) { // 删除指纹
                deleteFingerprintCallback.onFailed(String.valueOf(i));
            } else if (type == 14) {
                deleteRecordsCallback.onFailed(String.valueOf(i));
            } else if (type == 5) {
                associateDeviceCallback.onFailed(String.valueOf(i));
            } else if (type == 6) {
                unassociateDeviceCallback.onFailed(String.valueOf(i));
            } else if (type == 9) {
                getFingerprintDistributionCallback.onFailed(String.valueOf(i));
            } else if (type == 16 || type == 17) {
                getRecordCallback.onFailed(String.valueOf(i));
            } else if (type == 20) { // sync pwd time
                syncPwdTimeCallback.onFailed(String.valueOf(i));
            } else if (type == 18) { // config tongue
                configTongueCallback.onFailed(String.valueOf(i));
            }
        }
    };

    /**
     * Only stores its arguments; no Bluetooth work happens until connect. The context must be an
     * Activity because connect casts it to one.
     */
    public LockController(Context context, String sninfo, String sdkKey) {
        this.context = context;
        this.sninfo = sninfo;
        this.sdkKey = sdkKey;
    }

    /**
     * An empty sninfo, or one from which no serial can be extracted with sdkKey, fails at once
     * with the same message. The status callback kept here receives the status from every
     * advertising reply, not only the first one.
     */
    public void connect(IConnectDeviceCallback connectDeviceCallback,
                        final IGetDeviceStatusCallback deviceStatusCallback) {
        this.connectDeviceCallback = connectDeviceCallback;
        this.deviceStatusCallback = deviceStatusCallback;
        lockManager = null;

        if (sninfo.length() > 0) {
            lockSn = MainApi.getSnFromSnInfo(this.sninfo, sdkKey);
            if (lockSn == null) {
                connectDeviceCallback.onFailed("sninfo or sdkKey error");
                return;
            }
            final SQLiteDatabase database = new DBHelper(this.context)
                    .getWritableDatabase();
            Cursor cursor = database.rawQuery(
                    "select lockModel,lockSn from sdk_lockmodel where lockSn = ?",
                    new String[]{lockSn});
            // A cached model exists, so the controller connects directly to its device without
            // scanning.
            if (cursor.moveToNext()) {
                // a cached lock model exists: connect directly without scanning
                byte[] lockModels = cursor.getBlob(cursor
                        .getColumnIndex("lockModel"));
                ByteArrayInputStream bais = null;
                ObjectInputStream ois = null;
                try {
                    bais = new ByteArrayInputStream(lockModels);
                    ois = new ObjectInputStream(bais);
                    lockerModel = (LockerModel) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bais != null) {
                        try {
                            bais.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    database.close();
                }
                lockManager = new LockManager((Activity) this.context, 1 * 60,
                        true, lockSn);
                lockManager.setLockerModel(lockerModel);
                lockManager.setSQLiteDatabase(database);
                lockManager.initBluetooth();
                lockManager.connectDevice(connectCallBack);
                cursor.close();
            } else {
                cursor.close();
                // With no cached model, scanning runs on a new thread. Looper.prepare gives that
                // thread a Looper before the LockManager is created on it. Each device list update
                // takes its first entry as the lock and connects to it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        lockManager = new LockManager((Activity) context, 1 * 60,
                                true, lockSn);
                        lockManager.setSQLiteDatabase(database);
                        lockManager.startScan(new ISearchCallBack() {

                            @Override
                            public void updateDevicesList(
                                    List<LockerModel> devices) {
                                if (devices.size() > 0) {
                                    lockerModel = devices.get(0);
                                    lockManager.connectDevice(connectCallBack);
                                }
                            }

                            @Override
                            public void onSearchStopped(
                                    List<LockerModel> devices) {

                            }
                        });
                    }
                }).start();
            }
        } else {
            connectDeviceCallback.onFailed("sninfo or sdkKey error");
        }
    }


    /**
     * Stops any scan and drops the connection to the cached model's MAC address; without a model
     * or MAC only the scan is stopped. The connected field is left as it is.
     */
    public void disconnect2() {
        ClientManager.getClient(context).stopSearch();
        if (lockerModel != null) {
            String deviceMac = lockerModel.getMacAddress();
            if (deviceMac == null) {
                return;
            }
            ClientManager.getClient(context)
                    .unregisterConnectStatusListener(deviceMac,
                            connectStatusListener);
            ClientManager.getClient(context).disconnect(deviceMac);
            ClientManager.getClient(context).clearRequest(deviceMac, 0);
        }
    }

    /**
     * Status and voltage queries do not set commandPending. They are answered directly from the
     * advertising reply before the directive stage.
     */
    public void getDeviceStatus(String sninfo,
                                IGetDeviceStatusCallback getDeviceStatusCallback) {
        this.sninfo = sninfo;
        this.getDeviceStatusCallback = getDeviceStatusCallback;
        if (!connected) {
            getDeviceStatusCallback.onFailed("not connected");
            return;
        }
        command = 21;
        requestAdvertising();
    }

    public void getDeviceVoltage(String sninfo,
                                 IGetDeviceVoltageCallback getDeviceVoltageCallback) {
        this.sninfo = sninfo;
        this.getDeviceVoltageCallback = getDeviceVoltageCallback;
        if (!connected) {
            getDeviceVoltageCallback.onFailed("not connected");
            return;
        }
        command = 22;
        requestAdvertising();
    }


    /**
     * This pattern is shared by every device operation: store sninfo and the callback, fail fast
     * when not connected, then set the command and request advertising. The directive itself is
     * sent only once that reply arrives.
     */
    public void unlock(String sninfo, IUnlockCallback callback) {
        this.sninfo = sninfo;
        this.unlockCallback = callback;
        if (!connected) {
            unlockCallback.onFailed("not connected");
            return;
        }
        command = 1;
        commandPending = true;
        requestAdvertising();
    }

    public void lock(String sninfo, ILockCallback callback) {
        this.sninfo = sninfo;
        this.lockCallback = callback;
        if (!connected) {
            lockCallback.onFailed("not connected");
            return;
        }
        command = 2;
        commandPending = true;
        requestAdvertising();
    }


    public void syncTime(String sninfo, long localTime,
                         ISynctimeCallback callback) {
        this.sninfo = sninfo;
        this.localTime = localTime;
        this.syncTimeCallback = callback;
        if (!connected) {
            syncTimeCallback.onFailed("not connected");
            return;
        }
        command = 3;
        commandPending = true;
        requestAdvertising();
    }

    public void getTime(String sninfo, IGettimeCallback callback) {
        this.sninfo = sninfo;
        this.getTimeCallback = callback;
        if (!connected) {
            getTimeCallback.onFailed("not connected");
            return;
        }
        command = 8;
        commandPending = true;
        requestAdvertising();
    }

    public void getRecords(String sninfo, int recordType, IGetRecordCallback callback) {
        this.sninfo = sninfo;
        this.getRecordCallback = callback;
        this.recordQueryType = recordType;
        if (!connected) {
            getRecordCallback.onFailed("not connected");
            return;
        }
        command = 4;
        commandPending = true;
        requestAdvertising();
    }

    /**
     * The password check runs before anything is stored, so a refused call leaves sninfo and
     * sdkKey untouched. A successful call replaces sdkKey for all later operations.
     */
    public void resetKey(String sninfo, String resetKeyData,
                         String sdkKey, IResetKeyCallback callback) {
        // checked against the password last stored by addPassword
        if (!"682fbc412f973dfb".equals(this.password)) {
            callback.onFailed("wrong password!");
            return;
        }
        this.sninfo = sninfo;
        this.sdkKey = sdkKey;
        this.resetKeyData = resetKeyData;
        this.resetKeyCallback = callback;
        if (!connected) {
            resetKeyCallback.onFailed("not connected");
            return;
        }
        command = 7;
        commandPending = true;
        requestAdvertising();
    }

    public void configLock(String sninfo, int autoLockTime, int lockDirection, long dayPasswordTime, int doorDirection,
                           long lockTongueTime, int lockTongueLength, IConfigCallback callback) {
        this.sninfo = sninfo;
        this.autoLockTime = autoLockTime;
        this.lockDirection = lockDirection;
        this.dayPasswordTime = dayPasswordTime;
        this.doorDirection = doorDirection;
        this.lockTongueTime = lockTongueTime;
        this.lockTongueLength = lockTongueLength;
        this.configCallback = callback;
        if (!connected) {
            configCallback.onFailed("not connected");
            return;
        }
        command = 5;
        commandPending = true;
        requestAdvertising();

    }


    public void configTongue(String sninfo, long tongueTime,
                             IConfigTongueCallback callback) {
        this.sninfo = sninfo;
        this.tongueTime = tongueTime;
        this.configTongueCallback = callback;
        if (!connected) {
            configTongueCallback.onFailed("not connected");
            return;
        }
        command = 9;
        commandPending = true;
        requestAdvertising();

    }

    /**
     * The startIndex argument becomes pwdIndex. The password stays in its field after the call,
     * where resetKey compares it.
     */
    public void addPassword(String sninfo, int startIndex, String password, long pwdStartTime,
                            long pwdEndTime, int pwdType, IAddpwdCallback callback) {
        this.sninfo = sninfo;
        this.pwdIndex = startIndex;
        this.password = password;
        this.pwdStartTime = pwdStartTime;
        this.pwdEndTime = pwdEndTime;
        this.pwdType = pwdType;
        this.addPwdCallback = callback;
        if (!connected) {
            addPwdCallback.onFailed("not connected");
            return;
        }
        command = 11;
        commandPending = true;
        requestAdvertising();

    }

    public void syncPwdTime(String sninfo, String pwdSyncTime,
                            ISyncpwdtimeCallback callback) {
        this.sninfo = sninfo;
        this.pwdSyncTime = pwdSyncTime;
        this.syncPwdTimeCallback = callback;
        if (!connected) {
            syncPwdTimeCallback.onFailed("not connected");
            return;
        }
        command = 23;
        commandPending = true;
        requestAdvertising();

    }

    /**
     * Computed locally without the lock: the secret key is decoded from sninfo minus its trailing
     * 32-character signature, using the sdkKey field, and fed to the OTP generator.
     */
    public void getDynamicPassword(String sninfo, IGetDynamicPasswordCallback callback) {
        this.sninfo = sninfo;
        this.getDynamicPasswordCallback = callback;
        Map<String, Object> sdkKeySecretKey = BaseUtils.dispose(sninfo.substring(0, sninfo.length() - 32), sdkKey);
        OtpGenerator generator = new OtpGenerator();
        String dynamicPassword = generator.generatePassword(sdkKeySecretKey.get("secretKey").toString());
        getDynamicPasswordCallback.onSuccess(dynamicPassword);
    }

    /**
     * Uses the same secret derivation as getDynamicPassword and reports the generator's remaining
     * time as a string.
     */
    public void getOtpTime(String sninfo, IGetOtptimeCallback callback) {
        this.sninfo = sninfo;
        this.getOtpTimeCallback = callback;
        Map<String, Object> sdkKeySecretKey = BaseUtils.dispose(sninfo.substring(0, sninfo.length() - 32), sdkKey);
        OtpGenerator generator = new OtpGenerator();


        long remainTime = generator.getRemainingTime(sdkKeySecretKey.get("secretKey").toString());

        getOtpTimeCallback.onSuccess(String.valueOf(remainTime));
    }


    /**
     * pwdIndex is shared with addPassword; both it and deletePwdIndex are passed to the delete
     * directive.
     */
    public void deletePassword(String sninfo, int pwdIndex, int deletePwdIndex, IDeletepwdCallback callback) {
        this.sninfo = sninfo;
        this.pwdIndex = pwdIndex;
        this.deletePwdIndex = deletePwdIndex;
        this.deletePwdCallback = callback;
        if (!connected) {
            deletePwdCallback.onFailed("not connected");
            return;
        }
        command = 12;
        commandPending = true;
        requestAdvertising();

    }

    public void addFingerprint(String sninfo, IAddfingerprintCallback callback) {
        this.sninfo = sninfo;
        this.addFingerprintCallback = callback;
        if (!connected) {
            addFingerprintCallback.onFailed("not connected");
            return;

        }
        command = 14;
        commandPending = true;
        requestAdvertising();

    }

    /**
     * The range is stored in fingerprintStart and fingerprintEnd, not in the startIndex and
     * endIndex fields that record replies overwrite.
     */
    public void deleteFingerprint(String sninfo, int startIndex, int endIndex, IDeletefingerprintCallback callback) {
        this.sninfo = sninfo;
        this.fingerprintStart = startIndex;
        this.fingerprintEnd = endIndex;
        this.deleteFingerprintCallback = callback;
        if (!connected) {
            deleteFingerprintCallback.onFailed("not connected");
            return;

        }
        command = 15;
        commandPending = true;
        requestAdvertising();

    }

    public void getFingerprintDistribution(String sninfo, IGetfingerprintDistributionCallback callback) {
        this.sninfo = sninfo;
        this.getFingerprintDistributionCallback = callback;
        if (!connected) {
            getFingerprintDistributionCallback.onFailed("not connected");
            return;

        }
        command = 16;
        commandPending = true;
        requestAdvertising();

    }

    public void deleteRecords(String sninfo, IDeleterecordsCallback callback) {
        this.sninfo = sninfo;
        this.deleteRecordsCallback = callback;
        if (!connected) {
            deleteRecordsCallback.onFailed("not connected");
            return;

        }
        command = 18;
        commandPending = true;
        requestAdvertising();

    }

    public void associateDevice(String sninfo, String deviceSninfo,
                                String deviceSdkKey, IAssociateDeviceCallback callback) {
        this.sninfo = sninfo;
        this.deviceSninfo = deviceSninfo;
        this.deviceSdkKey = deviceSdkKey;
        this.associateDeviceCallback = callback;
        if (!connected) {
            associateDeviceCallback.onFailed("not connected");
            return;

        }
        command = 19;
        commandPending = true;
        requestAdvertising();

    }

    public void unassociateDevice(String sninfo, IUnassociateDeviceCallback callback) {
        this.sninfo = sninfo;
        this.unassociateDeviceCallback = callback;
        if (!connected) {
            unassociateDeviceCallback.onFailed("not connected");
            return;

        }
        command = 20;
        commandPending = true;
        requestAdvertising();

    }

    /**
     * Assumes connect has created lockManager. The directive path below skips sending when it is
     * null.
     */
    private void requestAdvertising() {
        lockManager.sendDirective(Methods.GetAdvCode, writeCallBack);
    }

    private void sendDirective(String data) {
        if (lockManager != null) {
            lockManager.sendDirective(data, writeCallBack);
        }
    }

    // big-endian value of the unsigned bytes
    public static int bytesToInt(byte[] bytes) {
        int sum = 0;
        int i = bytes.length - 1;
        for (int j = 0; i >= 0; j++) {
            sum += ((bytes[j] & 0xFF) * Math.pow(256, i));
            i--;
        }
        return sum;
    }

    // compares dotted versions part by part as numbers, so 1.10.0 comes after 1.2.0
    private static int compareVersion(String version, String other) {
        // A positive result means version is later. When the shared parts are equal, the longer
        // one counts as later, so "1.2" against "1.2.0" gives -1. A non-numeric part throws
        // NumberFormatException.
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < a.length && i < b.length; i++) {
            int diff = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
            if (diff != 0) {
                return diff;
            }
        }
        return a.length - b.length;
    }

    /**
     * The last 32 characters are the signature and the rest is the signed content. An info string
     * shorter than 32 characters throws StringIndexOutOfBoundsException.
     */
    public String verifyAndGetSn(String info, String sdkKey) {
        String clientSign = info.substring(info.length() - 32);
        String content = info.substring(0, info.length() - 32);
        if (!verifySign(content, clientSign, sdkKey)) {
            return null;
        }
        Map<String, Object> map = BaseUtils.dispose(content, sdkKey);
        // The serial is returned only when the decoded map's returnCode equals ResultCode.OK; a
        // failed signature check or any other code gives null.
        if (map.keySet().contains("returnCode")) {
            String code = map.get("returnCode").toString();
            if (String.valueOf(ResultCode.OK.getCode()).equals(code)) {
                return map.get("lockSn").toString();
            }
        }
        return null;
    }

    /**
     * Same signature check and decoding as verifyAndGetSn, returning the lock type instead of the
     * serial.
     */
    public String verifyAndGetLockType(String info, String sdkKey) {
        String clientSign = info.substring(info.length() - 32);
        String content = info.substring(0, info.length() - 32);
        if (!verifySign(content, clientSign, sdkKey)) {
            return null;
        }
        Map<String, Object> map = BaseUtils.dispose(content, sdkKey);
        if (map.keySet().contains("returnCode")) {
            String code = map.get("returnCode").toString();
            if (String.valueOf(ResultCode.OK.getCode()).equals(code)) {
                return map.get("lockType").toString();
            }
        }
        return null;
    }

    /**
     * Hashes strSrc followed by key, using the platform default charset, and returns 32 lowercase
     * hex digits. Each byte is zero-padded, so 0x0a becomes "0a".
     */
    public String md5(String strSrc, String key) throws NoSuchAlgorithmException {
        String strDes = null;
        String strTemp = strSrc + key;
        byte[] bt = strTemp.getBytes();
        StringBuilder sb = new StringBuilder();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bt);
        bt = md.digest();
        for (int i = 0; i < bt.length; i++) {
            int val = bt[i] & 0xff;
            if (val < 0x10)
                sb.append("0");
            sb.append(Long.toString(bt[i] & 0xff, 16));
        }
        strDes = sb.toString();
        return strDes;
    }

    public boolean verifySign(String data, String sign, String sdkKey){
        String msgDigest = "";
        try {
            msgDigest = md5(data, sdkKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }

        // Both strings are compared as UTF-8 bytes. Because md5 produces lowercase hex, a
        // signature written in uppercase never matches.
        if(MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
                msgDigest.getBytes(StandardCharsets.UTF_8))){
            return true;
        }else {
            return false;
        }
    }
}
