/*
 * Background-thread step that starts the key agreement for a device whose notifications are
 * enabled. It passes a SecurityAgreementCallback2 holding this task, so the result can reach the
 * original NotifyCallback, the manager and the app callback.
 */
package com.branoro.doorlock.msmart;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.business.DoorLockTransportManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

public class NotifySecurityTask implements Runnable {
    public final NotifyCallback notifyCallback;
    public final DoorLockDevice device;

    public NotifySecurityTask(NotifyCallback notifyCallback, DoorLockDevice device) {
        this.notifyCallback = notifyCallback;
        this.device = device;
    }

    @Override
    public void run() {
        //在子线程中阻塞执行，在主线程进行数据返回处理

        BleLog.i("securityAgreement thread id is: " + Thread.currentThread().getId());

        DoorLockTransportManager.getInstance().securityAgreement(device.getMac(),new SecurityAgreementCallback2(NotifySecurityTask.this));
    }
}
