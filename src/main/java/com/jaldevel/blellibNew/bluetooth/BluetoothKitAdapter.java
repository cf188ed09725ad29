/*
 * Scans for Bluetooth LE devices as soon as an instance is built. Each constructor asks the system
 * BluetoothManager whether the adapter is on. If it is off, the constructor opens the system
 * enable-request screen and starts no scan; otherwise it starts a short search or, when
 * isListenBLE is true, a much longer one. Both searches report through the single searchResponse,
 * which clears searchResults when a search starts, keeps each result once and passes every result
 * to onDeviceFound, the hook that subclasses override.
 */
package com.jaldevel.blellibNew.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.util.ArrayList;
import java.util.List;

public class BluetoothKitAdapter {

    private static String TAG = BluetoothKitAdapter.class.getSimpleName();
    public static int NoInList = -1;

    private static int REQUEST_ENABLE_CODE = 1111;
    private static int SCAN_ROUNDS = 17280;
    private BluetoothAdapter bluetoothAdapter;
    protected Activity activity;

    /**
     * Holds the distinct results of the current search only, because onSearchStarted clears it and
     * duplicates are detected with SearchResult.equals.
     */
    private List<SearchResult> searchResults = new ArrayList<>();


    public BluetoothKitAdapter(Activity activity) {
        this.activity = activity;
        // Field initializers run before this body, so searchResponse already exists when the scan
        // starts here; a subclass's own fields are assigned only after this constructor returns.
        if (checkBluetoothDisabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, REQUEST_ENABLE_CODE);
        } else {
            searchDevice();
        }
    }

    public BluetoothKitAdapter(Activity activity,boolean isListenBLE) {
        this.activity = activity;
        if (checkBluetoothDisabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, REQUEST_ENABLE_CODE);
        } else {
            if(isListenBLE) {
                searchDeviceContinuously();
            }else{
                searchDevice();
            }
        }
    }

    /**
     * Also stores the adapter in bluetoothAdapter as a side effect, and returns true when
     * Bluetooth is off.
     */
    private Boolean checkBluetoothDisabled() {
        BluetoothManager manager = (BluetoothManager) activity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        return !bluetoothAdapter.isEnabled();
    }

    /**
     * Twelve rounds of 3000 ms each, about 36 seconds of scanning in total.
     */
    public void searchDevice() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 12)
                .build();
        ClientManager.getClient(activity).search(request, searchResponse);
    }

    /**
     * SCAN_ROUNDS rounds of 3000 ms each: 17280 × 3 s = 51,840 s, about 14.4 hours.
     */
    public void searchDeviceContinuously() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, SCAN_ROUNDS)
                .build();
        ClientManager.getClient(activity).search(request, searchResponse);
    }

    public void stopSearch() {
        ClientManager.getClient(activity).stopSearch();
    }

    protected void onDeviceFound(SearchResult result) {

    }

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("MainActivity.onSearchStarted");
            searchResults.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            if (!searchResults.contains(result)) {
                searchResults.add(result);
            }
            // Called for every result, including devices already held in searchResults.
            onDeviceFound(result);
        }

        @Override
        public void onSearchStopped() {
            BluetoothLog.w("MainActivity.onSearchStopped");
        }

        @Override
        public void onSearchCanceled() {
            BluetoothLog.w("MainActivity.onSearchCanceled");
        }
    };
}
