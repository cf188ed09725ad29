/*
 * Drives a firmware update of a Bluetooth lock from its advertisements. startUpgrade stores the
 * URL and callback and builds a scanner whose beacon listener decides each step. When an
 * advertisement reports image B, the file is downloaded once and then an upgrade command is sent
 * over a fresh connection. When it reports image A, the downloaded file is read and streamed over
 * OAD. Once the transfer reaches full progress, upgradeFinished is set, and the next image-B
 * advertisement disconnects and reports success. The fields requested, firmwarePath,
 * upgradeFinished, oadRetryCount, lockerModel and lockerAdvertising carry this state between
 * listener calls.
 */
package com.jaldevel.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jaldevel.blellibNew.bluetooth.BluetoothKitManager;
import com.jaldevel.blellibNew.bluetooth.ClientManager;
import com.jaldevel.blellibNew.bluetooth.IBeaconListContract;
import com.jaldevel.blellibNew.bluetooth.ICBrecvData;
import com.jaldevel.blellibNew.bluetooth.ICBrecvProgress;
import com.jaldevel.blellibNew.bluetooth.LockerProtocol;
import com.jaldevel.blellibNew.bluetooth.OadLockerProtocol;
import com.jaldevel.blellibNew.datafactory.LockerAdvertising;
import com.jaldevel.blellibNew.datafactory.LockerModel;
import com.jaldevel.blellibNew.datafactory.OTAFactory;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;
import com.jaldevel.codelibNew.MainApi;
import com.jaldevel.sdk.callback.IUpgradeCallback;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.tamic.novate.download.DownLoadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirmwareUpgrader {

    private Context context;
    private BluetoothKitManager bluetoothManager;
    private LockerProtocol lockerProtocol;
    private LockerModel lockerModel;
    private OadLockerProtocol oadProtocol;
    private String sninfo;
    private String sdkKey;
    /**
     * 升级版本
     */
    private String firmwareUrl = "https://firmware.example/firmware/lock/M300_B3V1-1-3.bin";
    /**
     * Stays null until a download succeeds, then holds the callback's path and file name joined
     * with no separator added. While it is null, an image-A advertisement only triggers a
     * download.
     */
    private String firmwarePath;

    //下载标记
    private boolean requested;

    private IUpgradeCallback upgradeCallback;

    /**
     * The context must be an Activity, because initSearch casts it when it builds the scanner.
     */
    public FirmwareUpgrader(Context context, String sninfo, String sdkKey) {
        this.sninfo = sninfo;
        this.sdkKey = sdkKey;
        this.context = context;
    }

    /**
     * Overrides the default URL and callback, then starts scanning. Later calls reuse the existing
     * scanner because initSearch builds it only once.
     */
    public void startUpgrade(String firmwareUrl, IUpgradeCallback upgradeCallback) {
        this.firmwareUrl = firmwareUrl;
        this.upgradeCallback = upgradeCallback;
        initSearch();
    }

    /**
     * An action of 0 sends the upgrade command as soon as the download finishes. Any other value,
     * which is 1 here, only records firmwarePath for the next image-A advertisement. The file name
     * is the text after the last slash: "a/b/fw.bin" gives "fw.bin", and a URL with no slash is
     * kept whole. A null URL returns without calling the callback.
     */
    private void downloadFirmware(final int action) {
        if (firmwareUrl == null) return;
        Downloader downloader = DownloaderFactory.create(context);
        int indexOf = firmwareUrl.lastIndexOf("/");
        final String fileName = firmwareUrl.substring(indexOf + 1);
        downloader.download("LockUpgrade", firmwareUrl, fileName,
                new DownLoadCallBack() {
                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        Log.v("LockLib", "DownLoadMin onStart");
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {

                        Log.v("LockLib", "onError:" + e.getMessage());
                        // Download failures reach the caller only here. requested is already true,
                        // so the image-B branch does not start another download.
                        upgradeCallback.onFailed(e.getMessage());
                    }

                    @Override
                    public void onSucess(String taskId, String path, String fileName, long totalSize) {
                        Log.v("LockLib", "DownLoad onSuccess");

                        Log.i("LockLib", "path -> " + path + "fileName -> " + fileName);
                        firmwarePath = path + fileName;
                        if (action == 0) {//0：发送升级指令
                            sendUpgradeCode();
                        }
                    }

                    @Override
                    public void onProgress(String taskId, int progress, long fileSize, long downloadSize) {
                        super.onProgress(taskId, progress, fileSize, downloadSize);
                        Log.v("LockLib", "DownLoad onProgress progress: " + progress + "%");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        Log.v("LockLib", "DownLoadMin onCancel");
                    }
                });
    }

    /**
     * The most recently parsed advertisement. sendUpgradeCode reads lock events from it, so it
     * must be set before a download with action 0 completes, which holds because only the listener
     * starts that download.
     */
    LockerAdvertising lockerAdvertising;

    IBeaconListContract beaconListener = new IBeaconListContract() {
        @Override
        public void updataBeaconListView(LockerModel md) {
            lockerAdvertising = new LockerAdvertising(md.getBytes());
            Log.i("LockLib", " --------------- Beacon Refresh -------------- \n serialNumber -> " + lockerAdvertising.getSerialNumber());
            Log.e("LockLib", String.format("md.getAdv().isImageA() -> %b", lockerAdvertising.isImageA()));

            // Image A means the device is ready to take the firmware file. This branch is skipped
            // while a finished upgrade is waiting for its image-B confirmation.
            if (lockerAdvertising.isImageA()) {//运行固件A
                if (upgradeFinished == false) {
                    try {
                        upgradeVersion(md);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Image B is seen for the first time. The model is kept for its MAC address before
                // the download starts.
                if (requested == false) {//运行固件B，未升级过
                    lockerModel = md;
                    downloadFirmware(0);//0：固件下载完成后进入升级监听事件
                    requested = true;
                }
                // upgradeFinished is set when OAD progress reaches 1. It is cleared before
                // reporting so that success, signalled as onSuccess(200), fires once per finished
                // transfer.
                if (upgradeFinished == true) {//运行固件B，升级完成
                    upgradeFinished = false;
                    disconnectDevice();
                    upgradeCallback.onSuccess(200);
                }
            }
        }
    };

    /**
     * The state listener registered here only logs and is added again on each call. The scanner's
     * serial number is derived from sninfo and sdkKey.
     */
    private void initSearch() {
        Log.i("LockLib", "--------  lockSearchInit  --------");
        ClientManager.getClient(context).registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                Log.i("LockLib", String.format("Lock Upgrading onBluetoothStateChanged %b", openOrClosed));
            }
        });
        if (bluetoothManager == null) {
            String sn = MainApi.getSnFromSnInfo(sninfo, sdkKey);
            bluetoothManager = new BluetoothKitManager((Activity) context, sn);
            bluetoothManager.setBeaconListContract(beaconListener);
        }
    }

    private void stopSearch() {
        ClientManager.getClient(context).stopSearch();
    }

    private void sendUpgradeCode() {
        Log.i("LockLib", " -------------- sendUpgradeCode --------------- ");

        // The advertisement's lock-event value, truncated to int, is passed as the version
        // argument of the upgrade command.
        int version = (int) lockerAdvertising.getLockEvents();

        String sendCode = MainApi.upgrade(sninfo, version, null, sdkKey);

        // A "500" reply aborts with "Key error", and no connection is attempted.
        if ("500".equals(sendCode)) {
            upgradeCallback.onFailed("Key error");
            return;
        }
        Log.i("LockLib", " sendUpgradeCode V3 sendCode -> " + sendCode);
        // Created once for the MAC of the model held at that time. Later calls reuse it even if
        // lockerModel has changed.
        if (lockerProtocol == null) {
            lockerProtocol = new LockerProtocol(context, lockerModel.getMacAddress());
            lockerProtocol.registerRecvCB(new ICBrecvData() {
                @Override
                public void recv(byte[] resData, boolean succ) {
                    if (succ) {
                        int code = ResultMonitor.resultCode(resData);
                        Log.i("LockLib",
                                "Respond -> " + code + "\n" + OTAFactory.byteToString(resData) + "\n" + "lockerProtocol");
                    }
                }
            });
        }

        connectDevice(OTAFactory.hexStr2Byte(sendCode));
    }

    /**
     * Connects with one retry, a 30 000 ms connect timeout and a 10 000 ms discovery timeout. Only
     * code 0 sends the bytes. Any other code is only logged, and the caller is not notified.
     */
    private void connectDevice(final byte[] data) {
        Log.i("LockLib", " ------- connectDevice ---------");
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(1)
                .setConnectTimeout(30000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient(context).connect(lockerModel.getMacAddress(),
                options, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile profile) {
                        Log.i("LockLib", " --------- connectDevice ------------ \n" + "onResponse code = " + code);
                        if (code == 0) {
                            lockerProtocol.otaSend(data);
                        }
                    }
                });
    }


    /**
     * Stops scanning first. The disconnect and the clearing of pending requests happen only once a
     * model has been seen.
     */
    public void disconnectDevice() {
        stopSearch();
        if (lockerModel != null) {
            ClientManager.getClient(context).disconnect(lockerModel.getMacAddress());
            ClientManager.getClient(context).clearRequest(lockerModel.getMacAddress(), 0);
        }
    }

    /**
     * Holds only 0 or 1. A successful connect at 0 starts the transfer and sets it to 1. A later
     * successful connect at 1 starts nothing. A failed connect resets it to 0, so the next success
     * starts the transfer again.
     */
    int oadRetryCount = 0;

    /**
     * Disconnects before reconnecting for OAD. The whole file is read into memory, and the OAD
     * protocol is built once for the current MAC. A missing file is only logged.
     */
    private void upgradeVersion(LockerModel model) throws IOException {
        Log.i("LockLib", " -------------- upgradeVersion --------------- ");

        lockerModel = model;

        Log.i("LockLib", "filePath -> " + firmwarePath);

        if (firmwarePath == null) {
            downloadFirmware(1);//1：只下载固件，下次广播刷新时再升级
            return;
        }
        disconnectDevice();

        File file = new File(firmwarePath);
        if (file.exists()) {
            Log.i("LockLib", "file.exists() -> YES");
            FileInputStream fis = new FileInputStream(file);
            byte[] firmware = new byte[fis.available()];
            fis.read(firmware);
            fis.close();
            if (oadProtocol == null) {
                oadProtocol = new OadLockerProtocol(context, lockerModel.getMacAddress());
            }

            upgradeDevice(firmware);
        } else {
            Log.i("LockLib", "file.exists() -> NO");
        }
    }

    /**
     * Progress below 1 is reported as a percentage, so 0.25 becomes 25.0. At 1 or more, scanning
     * restarts and upgradeFinished is set, which lets the next image-B advertisement complete the
     * flow.
     */
    private void upgradeDevice(final byte[] data) {
        Log.i("LockLib", " ------- upgradeDevice ---------");
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(1)
                .setConnectTimeout(30000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient(context).connect(lockerModel.getMacAddress(),
                options, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile profile) {
                        if (code == 0) {
                            if (oadRetryCount != 1) {
                                oadProtocol.oadUpgrade(data, new ICBrecvProgress() {
                                    @Override
                                    public void upgradeProgress(float progress) {
                                        Log.i("LockLib", "upgradeDevice progress -> " + progress);
                                        if (progress < 1f) {
                                            upgradeCallback.onSuccess(progress * 100);
                                        } else {
                                            if (bluetoothManager != null) {
                                                bluetoothManager.searchDevice();
                                            }
                                            upgradeFinished = true;
                                        }
                                    }
                                });
                                oadRetryCount++;
                            }
                        } else {
                            oadRetryCount = 0;
                        }
                    }
                });
    }

    private boolean upgradeFinished;
}
