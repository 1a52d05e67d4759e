/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.connect.options;

/**
 * How often a connect is retried and how long each attempt (connect and service discovery)
 * may take, in ms.
 */
public class BleConnectOptions {

    private final int connectRetry;
    private final int connectTimeout;

    private BleConnectOptions(Builder builder) {
        this.connectRetry = builder.connectRetry;
        this.connectTimeout = builder.connectTimeout;
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private int connectRetry = 0;
        private int connectTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            this.connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
