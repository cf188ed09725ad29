package com.jaldevel.blellibNew.datafactory;

import java.io.Serializable;

/**
 * A lock found by a scan: its MAC address and the advertisement bytes it sent.
 */
public class LockerModel implements Serializable {

    private String macAddress;
    private byte[] bytes;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
