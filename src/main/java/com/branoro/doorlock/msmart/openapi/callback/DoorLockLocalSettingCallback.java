/*
 * Abstract BaseCallback subclass with one argument-free success hook for a local setting.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockLocalSettingCallback implements BaseCallback {
    public abstract void onSuccess();
}
