/*
 * Two-outcome callback: onSuccess carries no data, while onFailed carries a message string.
 */
package com.jaldevel.sdk.callback;

public interface IConfigTongueCallback {

    void onSuccess();

    void onFailed(String msg);

}
