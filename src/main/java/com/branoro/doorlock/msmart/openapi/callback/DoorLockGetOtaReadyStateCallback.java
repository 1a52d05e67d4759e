/*
 * Abstract BaseCallback subclass whose success hook delivers an int OTA-ready state.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockGetOtaReadyStateCallback implements BaseCallback {
    public abstract void onSuccess(int state);
}
