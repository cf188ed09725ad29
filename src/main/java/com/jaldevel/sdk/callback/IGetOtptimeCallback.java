/*
 * Callback whose success carries a time string and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 获取OTP时间的回调
 */
public interface IGetOtptimeCallback {

    void onSuccess(String time);

    void onFailed(String msg);

}
