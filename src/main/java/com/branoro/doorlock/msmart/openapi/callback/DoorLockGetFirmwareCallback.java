/*
 * Abstract BaseCallback subclass whose one added success hook delivers the lock's
 * DoorLockFirmwareInfo object.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;

public abstract class DoorLockGetFirmwareCallback implements BaseCallback {
    public abstract void onSuccess(DoorLockFirmwareInfo doorLockFirmwareInfo);
}
