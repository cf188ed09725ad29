/*
 * Callback whose success carries the pwd string and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 获取动态密码的回调
 */
public interface IGetDynamicPasswordCallback {

    void onSuccess(String pwd);

    void onFailed(String msg);

}
