/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 锁舌上锁的回调
 */
public interface ILockCallback {

    void onSuccess();

    void onFailed(String msg);

}
