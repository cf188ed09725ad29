/*
 * Callback that delivers an integer percent through voltage, or a failure message.
 */
package com.jaldevel.sdk.callback;

/**
 * 获取设备电池电压的回调
 */
public interface IGetDeviceVoltageCallback {

    void voltage(int percent);

    void onFailed(String msg);
}
