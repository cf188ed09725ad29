/*
 * Callback whose success carries the key string and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 重置key的回调
 */
public interface IResetKeyCallback {

    void onSuccess(String key);

    void onFailed(String msg);
}
