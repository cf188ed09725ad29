/*
 * Narrows the base class's scan results to locker advertisements whose serial number equals
 * targetSerialNumber. A candidate's scan record must be longer than 27 bytes and carry marker byte
 * 171 or 186 at index 5. Bytes 5 to 28 are then parsed by LockerAdvertising, and a matching device
 * becomes a LockerModel that is passed to the registered IBeaconListContract.
 */
package com.jaldevel.blellibNew.bluetooth;

import android.app.Activity;

import com.jaldevel.blellibNew.datafactory.LockerAdvertising;
import com.jaldevel.blellibNew.datafactory.LockerModel;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BluetoothKitManager extends BluetoothKitAdapter {
    private IBeaconListContract beaconListContract;
    private String targetSerialNumber;
    public List<LockerModel> list = new ArrayList<>();


    public BluetoothKitManager(Activity activity, String serialNumber) {
        super(activity);
        // The scan started inside super(activity) may already be running before this assignment
        // takes place.
        targetSerialNumber = serialNumber;
    }

    public BluetoothKitManager(Activity activity, boolean isListenBLE) {
        super(activity, isListenBLE);
    }

    public void setBeaconListContract(IBeaconListContract beaconListContract) {
        this.beaconListContract = beaconListContract;
    }

    @Override
    protected void onDeviceFound(SearchResult result) {
        super.onDeviceFound(result);
        if (result.scanRecord == null || result.scanRecord.length <= 27)return;
        // only locker advertisements carry one of these marker bytes
        if (result.scanRecord[5] != (byte) 171 && result.scanRecord[5] != (byte) 186)return;
        String mac = result.device.getAddress();
        if (mac == null)return;
        // Copies the 24 bytes at indices 5 through 28, so the marker byte lands at advBytes[0].
        byte[] advBytes = new byte[24];
        for (int i = 5; i < 29; i++) {
            advBytes[i-5] = result.scanRecord[i];
        }

        LockerAdvertising advertising = new LockerAdvertising(advBytes);
        String serialNumber = advertising.getSerialNumber();
        if (serialNumber != null) {
            // With the isListenBLE constructor, targetSerialNumber stays null and equals(null) is
            // false, so every device returns here.
            if (!serialNumber.equals(targetSerialNumber))return;
            LockerModel model = new LockerModel();
            model.setBytes(advBytes);
            model.setMacAddress(mac);
            if (beaconListContract != null) {
                beaconListContract.updataBeaconListView(model);
            }
        }
    }
}
