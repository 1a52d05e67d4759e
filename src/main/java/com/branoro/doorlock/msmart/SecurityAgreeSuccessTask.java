/*
 * Runs on the main thread after a successful key agreement and calls the app's onConnectSuccess
 * with the device, GATT and status saved by NotifyCallback.
 */
package com.branoro.doorlock.msmart;

public class SecurityAgreeSuccessTask implements Runnable {
    public final SecurityAgreementCallback2 callback;

    public SecurityAgreeSuccessTask(SecurityAgreementCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.notifyCallback.callback.onConnectSuccess(callback.task.device,
                callback.task.notifyCallback.gatt, callback.task.notifyCallback.status);
    }
}
