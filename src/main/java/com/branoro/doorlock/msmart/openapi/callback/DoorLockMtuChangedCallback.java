/*
 * Abstract BaseCallback subclass with a single hook receiving the new MTU value.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockMtuChangedCallback implements BaseCallback {
    public abstract void onMtuChanged(int mtu);
}
