/*
 * Abstract BaseCallback subclass whose success hook delivers the lock's keys as a list of
 * DoorLockKeyInfo objects.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;

import java.util.List;

public abstract class DoorLockQueryKeyListCallback implements BaseCallback {
    public abstract void onSuccess(List<DoorLockKeyInfo> doorlocks);
}
