/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 关联设备
 */
public interface IAssociateDeviceCallback {

    void onSuccess();

    void onFailed(String msg);

}
