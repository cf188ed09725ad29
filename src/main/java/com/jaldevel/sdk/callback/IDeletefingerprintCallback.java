/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 删除制定指纹的回调
 */
public interface IDeletefingerprintCallback {

    void onSuccess();

    void onFailed(String msg);

}
