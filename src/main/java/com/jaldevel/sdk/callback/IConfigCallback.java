/*
 * Callback with a success that takes no arguments and a failure that carries a message.
 */
package com.jaldevel.sdk.callback;

public interface IConfigCallback {

    void onSuccess();

    void onFailed(String msg);

}
