/*
 * Stand-in for the Qualcomm GAIA Control / VM upgrade library, which this project vendors under
 * com.branoro.doorlock.qualcomm and which no registry serves. Written from BleFirmwareOtaUpgrader's
 * calls; the upgrade runs over the framework's BluetoothGatt.
 */
package com.branoro.doorlock.qualcomm.libraries.vmupgrade;

/**
 * Why an upgrade stopped: one of the ERROR_ types and a text.
 */
public class UpgradeError {

    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_TRANSFER = 3;
    public static final int ERROR_ABORTED = 4;

    private final int error;
    private final String string;

    public UpgradeError(int error, String string) {
        this.error = error;
        this.string = string;
    }

    public int getError() {
        return error;
    }

    public String getString() {
        return string;
    }
}
