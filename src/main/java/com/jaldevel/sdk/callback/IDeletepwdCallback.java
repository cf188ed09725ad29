/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 删除密码的回调
 */
public interface IDeletepwdCallback {
    void onSuccess();

    void onFailed(String msg);
}
