/*
 * Stand-in for BluetoothKit's BleGattProfile (no registry serves BluetoothKit): the profile handed
 * to a connect response; nothing here reads its services.
 */
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
