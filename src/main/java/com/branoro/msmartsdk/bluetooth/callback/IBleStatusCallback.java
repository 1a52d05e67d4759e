/*
 * Callback contract for GATT connection state changes, data received on a characteristic UUID, and
 * the result of each write.
 */
package com.branoro.msmartsdk.bluetooth.callback;

import android.bluetooth.BluetoothGatt;

public interface IBleStatusCallback {
    void onStateChange(BluetoothGatt gatt, int state, int status);

    void onReciverData(String uuid, byte[] data);

    void onWriteDataNotify(String uuid, byte[] b, boolean isSuccess);

}
