/*
 * Adds two methods, each delivering scale readings as string-keyed maps, to the Bluetooth
 * lifecycle listener.
 */
package com.branoro.healthscale.bluetooth.callback;

import java.util.Map;

public interface WeightBluetoothCallback extends BluetoothCallback {
    //情况1的蓝牙体脂秤的数据
    void showHealthBleScaleFirst(Map<String, Object> data);

    //情况2的蓝牙体脂秤的数据
    void showHealthBleScaleSecond(Map<String, Object> data);
}
