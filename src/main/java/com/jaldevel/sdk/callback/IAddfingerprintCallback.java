/*
 * Callback whose success carries an order number and serial, and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 增加指纹的回调
 */
public interface IAddfingerprintCallback {

    void onSuccess(int ordernum, int serial);

    void onFailed(String msg);

}
