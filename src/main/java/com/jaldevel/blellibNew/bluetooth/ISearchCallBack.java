/*
 * Receives lists of LockerModel entries, with one method for updates and one for when a search
 * stops.
 */
package com.jaldevel.blellibNew.bluetooth;

import com.jaldevel.blellibNew.datafactory.LockerModel;

import java.io.Serializable;
import java.util.List;

public interface ISearchCallBack extends Serializable {
    void updateDevicesList(List<LockerModel> bleList);
    void onSearchStopped(List<LockerModel> bleList);
}
