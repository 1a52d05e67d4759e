/*
 * Stand-in for the Qualcomm GAIA Control / VM upgrade library, which this project vendors under
 * com.branoro.doorlock.qualcomm and which no registry serves. Written from BleFirmwareOtaUpgrader's
 * calls; the upgrade runs over the framework's BluetoothGatt.
 */
package com.branoro.doorlock.qualcomm.libraries.vmupgrade;

/**
 * How much of the firmware file has been sent.
 */
public class UploadProgress {

    private final long sent;
    private final long total;

    public UploadProgress(long sent, long total) {
        this.sent = sent;
        this.total = total;
    }

    /**
     * Percent of the file sent, 0 to 100.
     */
    public double getPercentage() {
        return total <= 0 ? 100 : sent * 100.0 / total;
    }
}
