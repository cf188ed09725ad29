/*
 * FirmwareUpgrader passes percentages below 100 during the transfer and 200 on completion, and
 * reports download or key errors through onFailed.
 */
package com.jaldevel.sdk.callback;

/**
 * 升级程序的回调
 */
public interface IUpgradeCallback {

    void onSuccess(float progress);

    void onFailed(String msg);

}
