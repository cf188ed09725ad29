/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 同步动态密码的回调
 */
public interface ISyncpwdtimeCallback {

    void onSuccess();

    void onFailed(String msg);

}
