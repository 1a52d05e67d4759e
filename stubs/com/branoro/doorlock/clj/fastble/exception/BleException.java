/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.exception;

/**
 * Failure of a BLE operation. The codes are the ones DoorLockException maps: 100 timeout,
 * 101 GATT (connection), 102 other, 103 device not found.
 */
public class BleException {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;
    public static final int ERROR_CODE_NOT_FOUND_DEVICE = 103;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static BleException timeout() {
        return new BleException(ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }

    public static BleException gatt(int gattStatus) {
        return new BleException(ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + gattStatus);
    }

    public static BleException other(String description) {
        return new BleException(ERROR_CODE_OTHER, description);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
