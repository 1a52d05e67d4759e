/*
 * Abstract BaseCallback subclass with one argument-free hook for successfully setting the electron
 * lock network.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockSetElectronLockNetCallback implements BaseCallback {
    public abstract void onSuccess();
}
