/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 开锁的回调
 */
public interface IUnlockCallback {

    void onSuccess();

    void onFailed(String msg);

}
