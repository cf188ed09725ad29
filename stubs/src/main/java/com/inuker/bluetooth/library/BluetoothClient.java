/*
 * Stand-in for BluetoothKit's BluetoothClient (no registry serves BluetoothKit), with the called
 * members only. Android answers what Android knows (the BLE feature, the adapter's state and its
 * broadcast); the devices are those on the in-process Radio. Like the real library, every call is
 * answered on the main looper, never inside the call.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {

    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;
    private static final long CONNECT_MILLIS = 250;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context;
    }

    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Does nothing in this stub; BluetoothKit's client removes the listener from those registered
     * for the device's connection status.
     */
    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        // no connect status listener is ever registered through this client
    }

    public void search(final SearchRequest request, final SearchResponse response) {
        handler.post(() -> {
            cancelSearch();
            search = new Search(request, response);
            response.onSearchStarted();
            search.run();
        });
    }

    public void stopSearch() {
        handler.post(this::cancelSearch);
    }

    private void cancelSearch() {
        if (search != null) {
            handler.removeCallbacks(search);
            Search canceled = search;
            search = null;
            canceled.response.onSearchCanceled();
        }
    }

    /**
     * The options are ignored in this stub, while BluetoothKit uses them for the retries and
     * timeouts of connecting and service discovery.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        // a link takes a while to come up, as over the air; the answer comes on the main looper
        new Thread(() -> {
            try {
                Thread.sleep(CONNECT_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handler.post(() -> connectNow(mac, response));
        }).start();
    }

    private void connectNow(String mac, BleConnectResponse response) {
        Radio.Device device = Radio.find(mac);
        if (device == null) {
            response.onResponse(REQUEST_FAILED, null);
            return;
        }
        if (!connections.containsKey(mac)) {
            Connection connection = new Connection(device);
            connections.put(mac, connection);
            device.onConnect(connection);
        }
        // The profile is always empty in this stub; BluetoothKit hands over the services
        // discovered on the device.
        response.onResponse(REQUEST_SUCCESS, new BleGattProfile());
    }

    public void disconnect(final String mac) {
        handler.post(() -> {
            Connection connection = connections.remove(mac);
            if (connection != null) {
                connection.device.onDisconnect();
            }
        });
    }

    /**
     * Does nothing in this stub; in BluetoothKit it drops the device's queued requests of the
     * given type.
     */
    public void clearRequest(String mac, int type) {
        // requests are carried out as they come, so none is ever queued to clear
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        handler.post(() -> {
            Connection connection = connections.get(mac);
            if (connection == null) {
                response.onResponse(REQUEST_FAILED);
                return;
            }
            connection.listeners.put(service + "/" + character, response);
            response.onResponse(REQUEST_SUCCESS);
        });
    }

    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        final byte[] copy = value.clone();
        handler.post(() -> {
            Connection connection = connections.get(mac);
            if (connection == null) {
                response.onResponse(REQUEST_FAILED);
                return;
            }
            connection.device.onWrite(service, character, copy);
            response.onResponse(REQUEST_SUCCESS);
        });
    }

    /** A search in rounds: each round reports every advertising device once. */
    private class Search implements Runnable {
        private final SearchRequest request;
        private final SearchResponse response;
        private int round;

        Search(SearchRequest request, SearchResponse response) {
            this.request = request;
            this.response = response;
        }

        @Override
        public void run() {
            if (round == request.getTimes()) {
                search = null;
                response.onSearchStopped();
                return;
            }
            round++;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (Radio.Device device : Radio.all()) {
                byte[] record = device.getScanRecord();
                if (record != null && search == this) {
                    response.onDeviceFounded(new SearchResult(adapter.getRemoteDevice(device.getMac()),
                            device.getRssi(), record));
                }
            }
            if (search == this) {
                handler.postDelayed(this, request.getDuration());
            }
        }
    }

    private class Connection implements Radio.Link {
        private final Radio.Device device;
        private final Map<String, BleNotifyResponse> listeners = new HashMap<>();

        Connection(Radio.Device device) {
            this.device = device;
        }

        @Override
        public void notify(final UUID service, final UUID character, final byte[] value) {
            final byte[] copy = value.clone();
            handler.post(() -> {
                BleNotifyResponse listener = listeners.get(service + "/" + character);
                if (connections.get(device.getMac()) == this && listener != null) {
                    listener.onNotify(service, character, copy);
                }
            });
        }
    }
}
