package com.jaldevel.blellibNew.bluetooth;

/**
 * Receives a whole reply frame from the lock, or null with isOkay false when it could not be read.
 */
public interface ICBrecvData {
    void recv(byte[] recvBytes, boolean isOkay);
}
