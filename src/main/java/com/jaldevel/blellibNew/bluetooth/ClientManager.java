package com.jaldevel.blellibNew.bluetooth;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * Holds the one BluetoothClient that the whole library shares, made for the application context.
 */
public class ClientManager {

    private static BluetoothClient client;
    private static Context clientContext;

    public static synchronized BluetoothClient getClient(Context context) {
        Context appContext = context.getApplicationContext();
        if (client == null || clientContext != appContext) {
            client = new BluetoothClient(appContext);
            clientContext = appContext;
        }
        return client;
    }
}
