/*
 * Stand-in for the air between the phone and its BLE devices, part of the BluetoothKit stand-in:
 * devices placed here by MAC address are what BluetoothClient finds, connects to, writes to and
 * hears from, all in this process.
 */
package com.inuker.bluetooth.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Radio {

    /** A device on the radio. A null scan record means it does not advertise now. */
    public interface Device {
        String getMac();

        int getRssi();

        byte[] getScanRecord();

        void onConnect(Link link);

        void onDisconnect();

        void onWrite(UUID service, UUID character, byte[] value);
    }

    /** The way back from a connected device to the phone. */
    public interface Link {
        void notify(UUID service, UUID character, byte[] value);
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();

    private Radio() {
    }

    public static synchronized void place(Device device) {
        devices.put(device.getMac(), device);
    }

    public static synchronized void clear() {
        devices.clear();
    }

    static synchronized Device find(String mac) {
        return devices.get(mac);
    }

    static synchronized List<Device> all() {
        return new ArrayList<>(devices.values());
    }
}
