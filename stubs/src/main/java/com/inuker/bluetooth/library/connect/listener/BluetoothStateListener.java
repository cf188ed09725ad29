/*
 * Stand-in for BluetoothKit's BluetoothStateListener (no registry serves BluetoothKit): hears the
 * adapter switch on or off.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
