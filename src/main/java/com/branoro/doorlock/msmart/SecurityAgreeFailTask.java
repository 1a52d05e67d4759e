/*
 * Main-thread step after a failed key agreement: it rewrites the error code, reports connect
 * failure to the app and then disconnects the device through the manager.
 */
package com.branoro.doorlock.msmart;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;

public class SecurityAgreeFailTask implements Runnable {
    public final SecurityAgreementCallback2 callback;
    public final DoorLockException e;

    public SecurityAgreeFailTask(SecurityAgreementCallback2 callback, DoorLockException e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        //针对门锁加入家庭情况重新定义连接错误码
        if(e.getErrorCode()== 1009){
            e.updateErrorCode(1009);
        }else if(e.getErrorCode()== 1024){
            e.updateErrorCode(1024);
        }else if(e.getErrorCode()== 1001){
            e.updateErrorCode(1010);
        }else {
            e.updateErrorCode(1013);
        }
        // At this point the code is 1009 or 1024 unchanged, 1010 for a former 1001, or 1013 for
        // anything else; for example, 1002 is reported as 1013.
        callback.task.notifyCallback.callback.onConnectFail(e);
        callback.task.notifyCallback.manager.disconnect(callback.task.device);
    }
}
