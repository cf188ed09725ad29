/*
 * Callback that delivers an integer states value or a failure message.
 */
package com.jaldevel.sdk.callback;

/**
 * 获取设备状态的回调
 */
public interface IGetDeviceStatusCallback {

    void states(int states);

    void onFailed(String msg);
}
