package com.jaldevel.blellibNew.bluetooth;

/**
 * Hears the share of the firmware image sent so far, from 0 to 1.
 */
public interface ICBrecvProgress {
    void upgradeProgress(float progress);
}
