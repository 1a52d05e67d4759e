/*
 * Abstract BaseCallback subclass with one argument-free hook for successful security
 * authentication.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockSecurityAuthCallback implements BaseCallback {
    public abstract void onSuccess();
}
