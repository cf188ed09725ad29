package com.jaldevel.blellibNew.bluetooth;

import com.jaldevel.blellibNew.datafactory.LockerModel;

/**
 * Hears each advertisement of the lock that a BluetoothKitManager looks for.
 */
public interface IBeaconListContract {
    void updataBeaconListView(LockerModel model);
}
