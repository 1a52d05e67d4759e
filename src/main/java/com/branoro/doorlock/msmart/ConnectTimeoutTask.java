/*
 * Runs when a scan-and-connect attempt has not finished within the 30-second delay posted by
 * ScanAndConnectCallback; it clears the manager's busy flag and reports connect failure 1002 to
 * the app callback.
 */
package com.branoro.doorlock.msmart;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;

public class ConnectTimeoutTask implements Runnable {
    public final ScanAndConnectCallback scanCallback;

    public ConnectTimeoutTask(ScanAndConnectCallback callback) {
        scanCallback = callback;
    }

    @Override
    public void run() {
        DoorLockManager.setConnecting(scanCallback.manager, false);
        scanCallback.callback.onConnectFail(new DoorLockException(1002));
    }
}
