/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 取消关联得回调
 */
public interface IUnassociateDeviceCallback {

    void onSuccess();

    void onFailed(String msg);

}
