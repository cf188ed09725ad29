/*
 * Stand-in for BluetoothKit's BleWriteResponse (no registry serves BluetoothKit): code 0 is written.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
