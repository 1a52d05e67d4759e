/*
 * Abstract BaseCallback subclass with one argument-free hook for successfully setting the home ID.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockSetHomeIdCallback implements BaseCallback {
    public abstract void onSuccess();
}
