/*
 * Stand-in for BluetoothKit's BleConnectOptions (no registry serves BluetoothKit). The in-process
 * radio connects at once or not at all, so retries and timeouts are taken and not needed.
 */
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
