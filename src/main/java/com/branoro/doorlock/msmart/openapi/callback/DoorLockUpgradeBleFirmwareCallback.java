/*
 * Abstract BaseCallback subclass reporting BLE firmware upgrade progress as a double, then a final
 * success.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockUpgradeBleFirmwareCallback implements BaseCallback {
    public abstract void onProgress(double progress);

    public abstract void onSuccess();
}
