/*
 * Reports a write's outcome, passing the received bytes on success, or an error code and bytes on
 * failure.
 */
package com.jaldevel.blellibNew.bluetooth;

import java.io.Serializable;

public interface IWriteCallBack extends Serializable {
    void onSuccess(byte[] dataRecv);
    void onFailed(int errorCode, byte[] dataRecv);
}
