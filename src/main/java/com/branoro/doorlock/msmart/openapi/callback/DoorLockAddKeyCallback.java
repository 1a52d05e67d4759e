/*
 * Abstract hooks for adding a key, reporting fingerprint entry progress as a remaining count and
 * then success.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import com.branoro.doorlock.msmart.business.callback.BaseCallback;

public abstract class DoorLockAddKeyCallback implements BaseCallback {
    public abstract void onFingerInputProgress(int remainingCount);

    public abstract void onSuccess();
}
