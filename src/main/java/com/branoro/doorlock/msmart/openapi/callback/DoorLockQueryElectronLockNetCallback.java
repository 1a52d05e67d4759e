/*
 * Abstract BaseCallback subclass whose success hook delivers the electron lock network status as
 * an int.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockQueryElectronLockNetCallback implements BaseCallback {
    public abstract void onSuccess(int status);
}
