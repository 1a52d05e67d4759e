package com.branoro.doorlock.beken;

/**
 * GATT UUID strings BekenBluetoothLeService knows besides the OTA ones.
 */
public final class SampleGattAttributes {

    /** Heart Rate Measurement characteristic of the Bluetooth SIG. */
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

    /** The module's data-transfer service and characteristic. */
    public static final String UUID_service = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_characteristic = "0000ffe1-0000-1000-8000-00805f9b34fb";

    private SampleGattAttributes() {
    }
}
