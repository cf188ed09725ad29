/*
 * Finds, connects to and commands Bluetooth LE door locks on behalf of an Activity, using the
 * shared BluetoothClient from ClientManager. A scan (startScan, startScan2 or startScanUpgrade)
 * feeds each new SearchResult through a filter that checks signal distance, scan-record layout and
 * serial number; a match becomes a LockerModel that is stored in lockBlueEnt or tempList and, in
 * two paths, saved to the SQLite table. connectDevice then opens a GATT connection to
 * lockBlueEnt's MAC address and, on a worker thread, registers a LockerProtocol receiver.
 * sendDirective writes hex commands through that protocol, and replies come back to the most
 * recent IWriteCallBack as one of the LOCK_WRITE_RESULT codes.
 */
package com.jaldevel.blellibNew;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.jaldevel.blellibNew.bluetooth.ClientManager;
import com.jaldevel.blellibNew.bluetooth.ICBrecvData;
import com.jaldevel.blellibNew.bluetooth.IConnectCallBack;
import com.jaldevel.blellibNew.bluetooth.ISearchCallBack;
import com.jaldevel.blellibNew.bluetooth.IWriteCallBack;
import com.jaldevel.blellibNew.bluetooth.LockerProtocol;
import com.jaldevel.blellibNew.datafactory.LockerAdvertising;
import com.jaldevel.blellibNew.datafactory.LockerModel;
import com.jaldevel.blellibNew.datafactory.Methods;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类和方法说明-门锁管理类，
 * 此类的主要功能有：  1.使用库之前的初始化；
 * 2.设备搜索
 * 3.建立连接
 * 4.发送指令
 * 5.连接断开
 * 6.销毁处理
 */
public class LockManager implements Serializable {
    /**
     * 命令结果:成功
     */
    public static final int LOCK_WRITE_RESULT_SUCCESS = 0;
    /**
     * 命令结果:未知错误
     */
    public static final int LOCK_WRITE_RESULT_FAILED = 1;
    /**
     * 命令结果:未知特征
     */
    public static final int LOCK_WRITE_RESULT_UNKNOWN_CHARACTER = 2;
    /**
     * 命令结果:未知操作
     */
    public static final int LOCK_WRITE_RESULT_UNKNOWN_OPERATION = 3;
    /**
     * 命令结果:未知命令
     */
    public static final int LOCK_WRITE_RESULT_UNKNOWN_CMD = 4;
    /**
     * 命令结果:没有权限
     */
    public static final int LOCK_WRITE_RESULT_NO_PERMISSION = 5;
    /**
     * 命令结果:签名无效
     */
    public static final int LOCK_WRITE_RESULT_INVALID_SIGNATURE = 6;
    /**
     * 命令结果:事件错误
     */
    public static final int LOCK_WRITE_RESULT_EVENTS_ERROR = 7;
    /**
     * 命令结果:没在规定时间
     */
    public static final int LOCK_WRITE_RESULT_NOT_IN_TIME = 8;
    /**
     * 命令结果:电子锁过期
     */
    public static final int LOCK_WRITE_RESULT_OVERDUE_LOCK = 9;
    /**
     * 命令结果:反锁
     */
    public static final int LOCK_WRITE_RESULT_DOUBLE_LOCK = 10;
    /**
     * 命令结果:未被初始化
     */
    public static final int LOCK_WRITE_RESULT_UNINITIALIZED = 11;
    /**
     * 命令结果:未定义异常
     */
    public static final int LOCK_RESULT_UNDEFINE_ERROR = -1;

    //自动搜索的重复次数
    private static int TIMES_RESEARCH_MAX = 17280;
    //数据库操作实例
    private SQLiteDatabase db;
    //设备搜索后接收的返回值
    private List<SearchResult> mDevices = new ArrayList<>();
    //设备判断比较条件
    private String lockSn, sendCode;
    /**
     * Models matched by the serial-number-list filter; nothing in this class removes entries, so
     * it holds every match since this manager was built, and all three search responses hand it to
     * onSearchStopped.
     */
    List<LockerModel> tempList = new ArrayList<>();
    /**
     * Set only by the list constructor; filterListWithAdvDataAndRSSI keeps a lock only if its
     * trimmed serial number is in this list.
     */
    private List<String> lockSnList;

    /**
     * Lets a caller supply a known lock without scanning, so connectDevice, sendDirective and
     * destory have a MAC address to work with.
     */
    public void setLockerModel(LockerModel lockerModel) {
        this.lockBlueEnt = lockerModel;
    }

    public List<LockerModel> list = new ArrayList<>();

    private Activity activity;
    private ISearchCallBack searchCallBack;
    private IConnectCallBack connectCallBack;
    private IWriteCallBack writeCallBack;
    /**
     * Built once and then reused by every later search, so whichever init method builds it first
     * fixes the scan length for the rest of this object's life.
     */
    private SearchRequest request;

    /**
     * Set only by the connect result handler; sendDirective sends nothing while it is false.
     */
    public boolean mConnected;//连接属性

    //数据对象
    private volatile LockerProtocol lockerProtocol;
    /**
     * Current target lock, replaced by each match in the single-serial and upgrade filters or by
     * setLockerModel; connectDevice and registerRecv read its MAC address.
     */
    private LockerModel lockBlueEnt;
    /**
     * Only the most recent timer is kept here, and stopTimer cancels that one.
     */
    private CountDownTimer countDownTimer;
    private int timeOut;
    //是否停止
    private boolean autoStop;
    /**
     * When true, the timer's onFinish leaves the running search alone.
     */
    private boolean finishScan;
    private final String TAG = "LockLib";

    /**
     * 设置数据库
     *
     * @param db
     */
    public void setSQLiteDatabase(SQLiteDatabase db) {
        // Must be set before a scan reaches a match in the two filters that write to the database,
        // since both call execSQL on this field.
        this.db = db;
    }

    /**
     * 扫描管理构造方法
     *
     * @param activity 页面 用来获取应用  上下文
     * @param autoStop 搜索是否可以停止
     * @param lockSn   搜索的锁的序列号
     */
    public LockManager(Activity activity, int timeOut, boolean autoStop, String lockSn) {
        // This constructor leaves lockSnList unset, so it pairs with startScan and the
        // single-serial filter, which compare against lockSn.
        this.activity = activity;
        // Zero or negative falls back to 60: timeOut 0 gives 60, timeOut 45 stays 45.
        if (timeOut <= 0) {
            this.timeOut = 60;
        } else {
            this.timeOut = timeOut;
        }
        this.autoStop = autoStop;
        this.lockSn = lockSn;
    }

    /**
     * 初始化蓝牙模块
     */
    public void initBluetooth() {
        // Prepares for a connection rather than a scan: the listener below calls connectDevice
        // once the adapter reports it is on.
        BluetoothClient mClient = ClientManager.getClient(activity);
        if (mClient == null) return;
        // 设备不支持BLE蓝牙功能
        if (!mClient.isBleSupported()) {
            Toast.makeText(activity, "Unsupported BLE!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 注册蓝牙状态监听器
        mClient.registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                if (openOrClosed) {
                    connectDevice(connectCallBack);
                }
            }
        });

        // When Bluetooth is off, this asks the user to enable it and returns; the listener above
        // then reacts when the adapter turns on.
        if (!mClient.isBluetoothOpened()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 0x6F);
            return;
        }
    }

    /**
     * 开始扫描设备-蓝牙的初始化
     * 蓝牙未打开时请求打开，已打开时初始化设备搜索.
     */
    public void startScan(ISearchCallBack searchCallBack) {
        // Starts the single-serial scan: at once if Bluetooth is already on, otherwise after the
        // user enables it and the state listener fires searchInit.
        BluetoothClient mClient = ClientManager.getClient(activity);
        if (mClient == null) {
            return;
        }
        // 设备不支持BLE蓝牙功能
        if (!mClient.isBleSupported()) {
            Toast.makeText(activity, "Unsupported BLE!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.searchCallBack = searchCallBack;

        // 注册蓝牙状态监听器
        mClient.registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                if (openOrClosed) {
                    searchInit();
                }
            }
        });

        if (!mClient.isBluetoothOpened()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 0x6F);
            return;
        } else {
            searchInit();
        }
    }

    /**
     * 扫描管理构造方法
     *
     * @param activity 页面 用来获取应用  上下文
     * @param autoStop 搜索是否可以停止
     * @param lockSnList   搜索的锁的序列号
     */
    public LockManager(Activity activity, int timeOut, boolean autoStop, List<String> lockSnList) {
        // This constructor leaves lockSn unset, so it pairs with startScan2 and the list filter in
        // filterListWithAdvDataAndRSSI.
        this.activity = activity;
        if (timeOut <= 0) {
            this.timeOut = 60;
        } else {
            this.timeOut = timeOut;
        }
        this.autoStop = autoStop;
        this.lockSnList = lockSnList;
    }

    /**
     * 开始扫描设备-蓝牙的初始化
     * 蓝牙未打开时请求打开，已打开时按序列号列表初始化设备搜索.
     */
    public void startScan2(ISearchCallBack searchCallBack) {
        // Scans for any lock in lockSnList; once Bluetooth is on it runs lockInit1, a
        // short scan that saves each match to SDK_TBL and collects it in tempList.
        BluetoothClient mClient = ClientManager.getClient(activity);
        if (mClient == null) {
            return;
        }
        // 设备不支持BLE蓝牙功能
        if (!mClient.isBleSupported()) {
            Toast.makeText(activity, "Unsupported BLE!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.searchCallBack = searchCallBack;

        // 注册蓝牙状态监听器
        mClient.registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                if (openOrClosed) {
                    lockInit1();
                }
            }
        });

        if (!mClient.isBluetoothOpened()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 0x6F);
            return;
        } else {
            lockInit1();
        }
    }

    /**
     * With autoStop a 30 s timer will stop the search; otherwise any earlier timer is cancelled so
     * it cannot cut this search short.
     */
    public void lockInit1() {
        if (autoStop) {
            startTimer();
        } else {
            stopTimer();
        }
        if (request == null) {
            // If nothing has built the request yet, it asks for a single LE pass of 2000 ms, so
            // the search ends on its own and onSearchStopped reports tempList.
            request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(2000, 1).build();
        }
        ClientManager.getClient(activity).search(request, mListSearchResponse);
    }


    /**
     * Search handler for the serial-number-list scan; mDevices and tempList are cleared at each
     * start so duplicates are dropped per search, and only first sightings reach the filter.
     */
    private final SearchResponse mListSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            mDevices.clear();
            tempList.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            Log.i(TAG, "4,mDevices的数量为:" + mDevices.size() + mDevices.toString());

            if (!mDevices.contains(device)) {
                mDevices.add(device);
                filterListWithAdvDataAndRSSI(device);
            }
        }

        @Override
        public void onSearchStopped() {
            if (searchCallBack != null) {
                searchCallBack.onSearchStopped(tempList);
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };
    /**
     * Checks a result against lockSnList; a match is written to SDK_TBL and added to tempList, and
     * the caller hears of matches only through onSearchStopped.
     */
    private void filterListWithAdvDataAndRSSI(SearchResult searchResult) {
        double rssi = distanceFromRSSI(searchResult.rssi);
        Log.i(TAG, "searchResult--distance:" + rssi + ";" + searchResult.scanRecord.length);
        // distanceFromRSSI turns the signal into an estimated distance; values above 37 correspond
        // to RSSI weaker than about -90 dBm, since 10^((90.4-59)/20) is about 37.
        if (rssi > 37) {
            return;
        }
        // Needs at least 29 bytes because bytes 5 through 28 are copied below.
        if (searchResult.scanRecord.length < 29) {
            return;
        }
        // Only records whose byte 5 holds one of these two marker values go on to parsing.
        if (searchResult.scanRecord[5] != (byte) 0xAB && searchResult.scanRecord[5] != (byte) 0xBA) {
            return;
        }
        String lockMacAddress = searchResult.device.getAddress();
        if (lockMacAddress == null) {
            return;
        }
        //解析搜索过来的数据
        byte[] advBytes = new byte[24];
        // Copies scanRecord[5..28] into advBytes[0..23], the 24 bytes LockerAdvertising parses.
        for (int k = 5; k < 29; k++) {
            advBytes[k - 5] = searchResult.scanRecord[k];
        }
        LockerAdvertising lockerAdvertising = new LockerAdvertising(advBytes);
        String serialNumber = lockerAdvertising.getSerialNumber();

        // 只保留序列号开头的数字部分（最多9位）
        char[] chars = serialNumber.toCharArray();

        // Keeps the leading digits, at most nine: "123456789AB" gives i = 9 and "123456789", while
        // "12AB" gives i = 2 and "12".
        int i = 0;
        for (i = 0; i < 9 && i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                continue;
            }
            break;
        }
        Log.i(TAG, "searchResult--serialNumber:" + serialNumber + ";" + i);
        serialNumber = serialNumber.substring(0, i);
        lockerAdvertising.setSerialNumber(serialNumber);

        Log.i(TAG, "searchResult--serialNumber:" + serialNumber);

        // Compares the trimmed serial number, so list entries must be in the same digits-only form
        // to match.
        if (!lockSnList.contains(serialNumber)) {
            return;
        }
        final LockerModel lockerModel = new LockerModel();
        lockerModel.setMacAddress(lockMacAddress);
        lockerModel.setBytes(advBytes);

        // Delete-then-insert keeps one row per serial number; if serialization fails below, the
        // old row is already gone and no new row is written.
        String sql = "delete from SDK_TBL  where lockSn = ?";
        db.execSQL(sql, new Object[]{serialNumber});
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // ObjectOutputStream.writeObject throws NotSerializableException unless LockerModel is
            // Serializable; such errors are caught and only printed.
            oos = new ObjectOutputStream(baos);
            oos.writeObject(lockerModel);
            oos.flush();
            byte[] lockModelBytes = baos.toByteArray();
            sql = "insert into SDK_TBL(lockModel,lockSn) values (?,?)";
            db.execSQL(sql, new Object[]{lockModelBytes, serialNumber});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Added even when the database write failed, so tempList and SDK_TBL can differ.
        tempList.add(lockerModel);
    }


    /**
     * Single-serial scan via mSearchResponse; if nothing built the request yet, it runs 17280
     * passes of 3000 ms, about 14.4 hours, unless the timer or stopScan ends it first.
     */
    public void searchInit() {
        // Unlike lockInit, this does not cancel an earlier timer when autoStop is false.
        if (autoStop) {
            startTimer();
        }

        if (request == null) {
            request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(3000, TIMES_RESEARCH_MAX).build();
        }
        ClientManager.getClient(activity).search(request, mSearchResponse);
    }


    /**
     * Same search as searchInit, but with autoStop false it also cancels any running timer.
     */
    public void lockInit() {
        if (autoStop) {
            startTimer();
        } else {
            stopTimer();
        }
        if (request == null) {
            request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(3000, TIMES_RESEARCH_MAX).build();
        }
        ClientManager.getClient(activity).search(request, mSearchResponse);
    }

    /**
     * RSSI = targetPower - [10 * n * lg(d)]
     * n = 2 为自由空间的路径损耗常量建筑物内为2.7-3.5
     * d=10 ^ ((ABS(RSSI) – A) / (10 * n))
     * A = 59
     *
     * @param rssi
     * @return
     */
    private double distanceFromRSSI(int rssi) {
        // Inverts RSSI = A - 10·n·lg(d) with A = 59 and n = 2: RSSI -59 gives 10^0 = 1.0, and -79
        // gives 10^(20/20) = 10.0.
        double distance = Math.pow(10,
                ((Math.abs((double) rssi) - 59) /
                        (10 * 2)));

        return distance;


    }

    /**
     * Search handler for the single-serial scan; each matching lock is reported at once through
     * updateDevicesList, and onSearchStopped gets tempList.
     */
    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            mDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if (!mDevices.contains(device)) {
                mDevices.add(device);
                filterWithAdvDataAndRSSI(device);
            }
        }

        @Override
        public void onSearchStopped() {
            if (searchCallBack != null) {
                searchCallBack.onSearchStopped(tempList);
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    /**
     * 事件过滤方法
     * 根据SN号过滤事件
     * 根据RSSI估算的距离过滤
     *
     * @param searchResult
     */
    private void filterWithAdvDataAndRSSI(SearchResult searchResult) {
        // Same distance, length and marker checks as the list filter, but matches on the full
        // serial number: LockerAdvertising gets lockSn and its result must equal lockSn exactly.
        String searchString = Methods.Bytes2HexString(searchResult.scanRecord);

        Log.i(TAG, "searchResult:" + searchString + ";" + this.lockSn);

        double rssi = distanceFromRSSI(searchResult.rssi);

        Log.i(TAG, "searchResult--distance:" + rssi + ";" +
                searchResult.scanRecord.length);

        if (rssi > 37) {
            return;
        }

        if (searchResult.scanRecord.length < 29) {
            return;
        }
        if (searchResult.scanRecord[5] != (byte) 0xAB && searchResult.scanRecord[5] != (byte) 0xBA) {
            return;
        }

        String lockMacAddress = searchResult.device.getAddress();
        if (lockMacAddress == null) {
            return;
        }
        byte[] advBytes = new byte[24];
        for (int k = 5; k < 29; k++) {
            advBytes[k - 5] = searchResult.scanRecord[k];
        }
        LockerAdvertising lockerAdvertising = new LockerAdvertising(advBytes, this.lockSn);

        String serialNumber = lockerAdvertising.getSerialNumber();
        Log.i(TAG, "searchResult--serialNumber:" + serialNumber);
        // A null serial number or any mismatch drops the result, so only the lock named in the
        // constructor gets through.
        if (serialNumber == null || !serialNumber.equals(this.lockSn)) {
            return;
        }
        final LockerModel lockerModel = new LockerModel();
        lockerModel.setBytes(advBytes);
        lockerModel.setMacAddress(lockMacAddress);

        //在搜索到门锁的时候 先删除数据库中此序列号此前保存的记录
        String sql = "delete from sdk_lockmodel  where lockSn = ?";
        db.execSQL(sql, new Object[]{this.lockSn});
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(lockerModel);
            oos.flush();
            byte[] lockModelBytes = baos.toByteArray();
            sql = "insert into sdk_lockmodel(lockModel,lockSn) values (?,?)";
            db.execSQL(sql, new Object[]{lockModelBytes, this.lockSn});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Becomes the connect target; the search keeps running, so a later sighting of the same
        // lock that gets past the mDevices check replaces it again.
        this.lockBlueEnt = lockerModel;
        // A fresh single-element list each time, so updateDevicesList gets only the latest match
        // and not an accumulated list.
        List<LockerModel> list = new ArrayList<>();

        list.add(lockerModel);
        if (searchCallBack != null) {
            searchCallBack.updateDevicesList(list);
        }
    }

    /*****************************************************timer*********************************************************/
    public void startTimer() {
        stopTimer();
        // Runs timeOut seconds with 1 s ticks; onFinish stops the shared client's search unless
        // finishScan is set.
        countDownTimer = new CountDownTimer(timeOut * 1000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!finishScan) {
                    ClientManager.getClient(activity).stopSearch();
                }
            }

        }.start();

    }

    /**
     * Does nothing if no timer was ever started; otherwise it cancels only the latest one.
     */
    public void stopTimer() {
        Log.i(TAG, "--------  stopTimer1  --------");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Does nothing without a target lock or a command. The callback and code are stored before the
     * connection check, so a reply that comes in later still goes to this callback.
     */
    public void sendDirective(String sendCode, final IWriteCallBack writeCallBack) {
        if (this.lockBlueEnt == null || sendCode == null) {
            return;
        }
        this.writeCallBack = writeCallBack;
        this.sendCode = sendCode;
        if (mConnected && lockerProtocol != null) {
            // The hex string becomes raw bytes and is sent only while connected and after
            // registerRecv has created lockerProtocol.
            lockerProtocol.otaSend(Methods.hexStr2Byte(this.sendCode));
        }
    }

    /**
     * 连接蓝牙
     *
     * @param connectCallBack
     */
    public void connectDevice(final IConnectCallBack connectCallBack) {
        // registerRecv runs on its own thread, so the connect below can begin before
        // lockerProtocol exists; sendDirective checks for that.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerRecv();
            }
        }).start();
        this.connectCallBack = connectCallBack;
        // Stops any running search before connecting to the lock.
        ClientManager.getClient(activity).stopSearch();

        // Up to 3 retries with a 60 s timeout for connecting, and 3 retries with 30 s for service
        // discovery.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(60 * 1000)   // 连接超时60s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(30 * 1000)  // 发现服务超时30s
                .build();

        ClientManager.getClient(activity).connect(lockBlueEnt.getMacAddress(), options,
                new BleConnectResponse() {
                    public void handleConnectResult(int code, BleGattProfile profile) {
                        // Code 0 counts as connected; any other code clears mConnected and is
                        // passed to onFailed as is.
                        if (code == 0) {
                            mConnected = true;
                            if (LockManager.this.connectCallBack != null) {
                                LockManager.this.connectCallBack.onSuccess(code);
                            }
                        } else {
                            mConnected = false;
                            if (LockManager.this.connectCallBack != null) {
                                LockManager.this.connectCallBack.onFailed(code);
                            }
                        }
                    }

                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        handleConnectResult(code, data);
                    }
                });
    }

    /**
     * Creates the protocol once per lock address, so a connect to another lock gets a receiver
     * bound to that lock's MAC address.
     */
    private synchronized void registerRecv() {
        if (null == lockerProtocol || !lockerProtocol.getMacAddress().equals(lockBlueEnt.getMacAddress())) {
            lockerProtocol = new LockerProtocol(activity, lockBlueEnt.getMacAddress());
            //recving the buffers from the door lock which send by protocol
            lockerProtocol.registerRecvCB(new ICBrecvData() {
                @Override
                public void recv(byte[] recvBytes, boolean isOkay) {
                    // isOkay false means a failed read, reported as LOCK_WRITE_RESULT_FAILED with
                    // whatever bytes arrived.
                    if (isOkay) {
                        Log.i(TAG, "recvData -> " + Methods.Bytes2HexString(recvBytes));
                        // ResultMonitor maps the reply to one of the LOCK_WRITE_RESULT codes; 0
                        // goes to onSuccess and any other code to onFailed along with the raw
                        // bytes.
                        int result = ResultMonitor.resultCode(recvBytes);
                        if (result == LOCK_WRITE_RESULT_SUCCESS) {
                            // Reads the field when the reply arrives, so it goes to whichever
                            // callback the latest sendDirective stored.
                            if (writeCallBack != null) {
                                writeCallBack.onSuccess(recvBytes);
                            }
                        } else {
                            if (writeCallBack != null) {
                                writeCallBack.onFailed(result, recvBytes);
                            }
                        }
                    } else {
                        if (writeCallBack != null) {
                            writeCallBack.onFailed(LOCK_WRITE_RESULT_FAILED, recvBytes);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops searching, then drops the connection and clears queued requests for the current lock's
     * MAC; the connection steps are skipped if no lock was ever chosen.
     */
    public void destory() {
        ClientManager.getClient(activity).stopSearch();

        if (lockBlueEnt != null) {
            ClientManager.getClient(activity).disconnect(lockBlueEnt.getMacAddress());
            ClientManager.getClient(activity).clearRequest(lockBlueEnt.getMacAddress(), 0);
        }
    }


    /**
     * Search handler for the upgrade scan; it filters before recording the device in mDevices, and
     * the filter itself stops the search on the first match.
     */
    private final SearchResponse mSearchResponseUpgrade = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            mDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if (!mDevices.contains(device)) {
                filterWithAdvDataAndRSSIUpgrade(device);
                mDevices.add(device);
            }
        }

        @Override
        public void onSearchStopped() {
            if (searchCallBack != null) {
                searchCallBack.onSearchStopped(tempList);
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    /**
     * Unlike startScan, this registers no state listener, asks for no Bluetooth enable and starts
     * no timer; it searches straight away.
     */
    public void startScanUpgrade(ISearchCallBack searchCallBack) {
        BluetoothClient mClient = ClientManager.getClient(activity);
        if (mClient == null) {
            return;
        }
        // 设备不支持BLE蓝牙功能
        if (!mClient.isBleSupported()) {
            Toast.makeText(activity, "Unsupported BLE!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.searchCallBack = searchCallBack;

        lockInitUpgrade();
    }

    /**
     * Uses the cached request if one exists, otherwise the same 17280 × 3000 ms scan as
     * searchInit.
     */
    public void lockInitUpgrade() {
        if (request == null) {
            request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(3000, TIMES_RESEARCH_MAX).build();
        }
        ClientManager.getClient(activity).search(request, mSearchResponseUpgrade);
    }

    /**
     * Same checks and exact lockSn match as filterWithAdvDataAndRSSI, plus a null check on
     * scanRecord, but it writes nothing to the database.
     */
    private void filterWithAdvDataAndRSSIUpgrade(SearchResult searchResult) {
        if (searchResult.scanRecord == null) {
            return;
        }
        double rssi = distanceFromRSSI(searchResult.rssi);
        if (rssi > 37) {
            return;
        }

        if (searchResult.scanRecord.length < 29) {
            return;
        }
        if (searchResult.scanRecord[5] != (byte) 0xAB && searchResult.scanRecord[5] != (byte) 0xBA) {
            return;
        }

        String lockMacAddress = searchResult.device.getAddress();
        if (lockMacAddress == null)
            return;

        byte[] advBytes = new byte[24];
        for (int k = 5; k < 29; k++) {
            advBytes[k - 5] = searchResult.scanRecord[k];
        }

        LockerAdvertising lockerAdvertising = new LockerAdvertising(advBytes, this.lockSn);
        String serialNumber = lockerAdvertising.getSerialNumber();
        Log.i(TAG, "searchResult--serialNumber:" + serialNumber);
        if (serialNumber == null || !serialNumber.equals(this.lockSn))
            return;
        Log.i(TAG, "searchResult--distance1:" + rssi + ";" + serialNumber + "；lockSearchInit  --------:" + serialNumber);

        final LockerModel lockerModel = new LockerModel();

        lockerModel.setMacAddress(lockMacAddress);
        lockerModel.setBytes(advBytes);
        this.lockBlueEnt = lockerModel;
        List<LockerModel> list = new ArrayList<>();
        list.add(lockerModel);
        if (searchCallBack != null) {
            searchCallBack.updateDevicesList(list);
            // The search is stopped on the first match only when a callback is set; without one,
            // scanning goes on and lockBlueEnt is still updated.
            stopScan();
        }
    }

    /**
     * Stops the shared client's search; it does not cancel the timer.
     */
    public void stopScan() {
        ClientManager.getClient(activity).stopSearch();

    }

}
