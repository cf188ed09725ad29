/*
 * Stand-in for BluetoothKit's BleNotifyResponse (no registry serves BluetoothKit): onResponse tells
 * whether notifications were switched on, onNotify brings each value the device sends.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
