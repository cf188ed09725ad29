/*
 * Reports success or failure for a command identified by an int.
 */
package com.jaldevel.blellibNew.bluetooth;

import java.io.Serializable;

public interface IConnectCallBack extends Serializable {
    void onSuccess(int cmd);

    void onFailed(int cmd);
}
