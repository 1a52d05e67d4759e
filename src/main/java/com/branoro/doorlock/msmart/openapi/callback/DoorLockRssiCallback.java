/*
 * Abstract BaseCallback subclass whose success hook passes one int, named index.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockRssiCallback implements BaseCallback {
    public abstract void onSuccess(int index);
}
