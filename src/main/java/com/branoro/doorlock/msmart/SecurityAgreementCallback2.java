/*
 * Receives the key agreement result on the transport layer's thread and clears the manager's busy
 * flag, which ends the connect job. It then posts a success or failure task to the main handler,
 * so the app callbacks run on the UI thread.
 */
package com.branoro.doorlock.msmart;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.business.callback.SecurityAgreementCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;

public class SecurityAgreementCallback2 implements SecurityAgreementCallback {
    public final NotifySecurityTask task;

    public SecurityAgreementCallback2(NotifySecurityTask task) {
        this.task = task;
    }

    @Override
    public void onValidate() {
    }

    @Override
    public void onSuccess() {
        // The flag is cleared before posting, so a new connect may start before the app sees this
        // result.
        DoorLockManager.setConnecting(task.notifyCallback.manager, false);
        BleLog.e("秘钥协商成功, at :" + DoorLockTimeUtil.getNowTime());
        DoorLockManager.getMainHandler(task.notifyCallback.manager).post(new SecurityAgreeSuccessTask(SecurityAgreementCallback2.this));
    }

    @Override
    public void onError(final DoorLockException e) {
        DoorLockManager.setConnecting(task.notifyCallback.manager, false);
        BleLog.e("秘钥协商失败：" + e + " , at : " + DoorLockTimeUtil.getNowTime());
        DoorLockManager.getMainHandler(task.notifyCallback.manager).post(new SecurityAgreeFailTask(SecurityAgreementCallback2.this, e));
    }
}
