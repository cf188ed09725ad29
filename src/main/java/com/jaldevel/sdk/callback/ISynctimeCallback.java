/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 同步时间的回调
 */
public interface ISynctimeCallback {

    void onSuccess();

    void onFailed(String msg);

}
