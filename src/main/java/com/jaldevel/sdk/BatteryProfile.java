/*
 * Maps each model constant to a fixed battery voltage window of minimum, nominal and maximum
 * values, set once by the constructor and read through getters.
 */
package com.jaldevel.sdk;

public enum BatteryProfile {
    U104(3.6f, 3.7f, 3.8f),
    M530(7.5f, 7.8f, 8.7f),
    G200(2.5f, 2.6f, 2.9f),
    S100(3.6f, 3.7f, 3.8f),
    U302(3.6f, 3.7f, 3.8f),
    U102(3.6f, 3.7f, 3.8f),
    U101(3.6f, 3.7f, 3.8f),
    F100(3.6f, 3.7f, 3.8f),
    F101(2.5f, 2.6f, 2.9f),
    B300(2.5f, 2.6f, 2.9f),
    B200(2.5f, 2.6f, 2.9f),
    B100(2.5f, 2.6f, 2.9f),
    M531(7.5f, 7.8f, 8.7f),
    M521(7.5f, 7.8f, 8.7f),
    M520(7.5f, 7.8f, 8.7f),
    M510(7.5f, 7.8f, 8.7f),
    M501(7.5f, 7.8f, 8.7f),
    M500(2.5f, 2.6f, 2.9f),
    M300(2.5f, 2.6f, 2.9f),
    ;

    /**
     * Assigned only in the constructor. For every constant, min < nominal < max holds: for
     * example, M530 yields 7.5, 7.8 and 8.7, and B100 yields 2.5, 2.6 and 2.9.
     */
    private float minVoltage;
    private float nominalVoltage;
    private float maxVoltage;

    public float getMinVoltage() {
        return minVoltage;
    }

    public float getNominalVoltage() {
        return nominalVoltage;
    }

    public float getMaxVoltage() {
        return maxVoltage;
    }

    BatteryProfile(float minVoltage, float nominalVoltage, float maxVoltage) {
        this.minVoltage = minVoltage;
        this.nominalVoltage = nominalVoltage;
        this.maxVoltage = maxVoltage;
    }
}
