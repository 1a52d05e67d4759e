/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.search;

/**
 * A BLE search of a given duration in ms.
 */
public class SearchRequest {

    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private int duration = 10000;

        public Builder searchBluetoothLeDevice(int duration) {
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
