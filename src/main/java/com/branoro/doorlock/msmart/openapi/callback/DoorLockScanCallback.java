/*
 * Abstract scan listener, not a BaseCallback, reporting whether the scan started, each found
 * DoorLockDevice, and the final device list.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

import java.util.List;

public abstract class DoorLockScanCallback {
    public abstract void onScanFinished(List<DoorLockDevice> doorLockDevices);

    public abstract void onScanStarted(boolean isSuccess);

    public abstract void onScanning(DoorLockDevice doorLockDevice);
}
