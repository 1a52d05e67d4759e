/*
 * Abstract BaseCallback subclass whose success hook delivers a filled DoorLockSystemInfo holding
 * the lock's status fields.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockSystemInfo;

public abstract class DoorLockGetSystemInfoCallback implements BaseCallback {
    public abstract void onSuccess(DoorLockSystemInfo doorLockSystemInfo);
}
