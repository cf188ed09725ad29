/*
 * Callback whose success carries a long time value and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 获取时间的回调
 */
public interface IGettimeCallback {

    void onSuccess(long time);

    void onFailed(String msg);

}
