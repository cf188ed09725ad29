/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

/**
 * 删除记录的回调
 */
public interface IDeleterecordsCallback {

    void onSuccess();

    void onFailed(String msg);

}
