/*
 * Abstract BaseCallback subclass with one added hook that hands back the DoorLockKeyInfo of the
 * deleted key on success.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;

public abstract class DoorLockDeleteKeyCallback implements BaseCallback {
    public abstract void onSuccess(DoorLockKeyInfo keyInfo);
}
