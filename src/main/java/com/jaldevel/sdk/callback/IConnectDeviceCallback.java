/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 连接设备得回调
 */
public interface IConnectDeviceCallback {

    void onSuccess();

    void onFailed(String msg);

}
