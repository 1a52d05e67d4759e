package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;

/**
 * 描述：门锁回调基类
 */
public interface BaseCallback {

    /**
     * 异常回调
     *
     * @param e 异常
     */
    void onError(DoorLockException e);
}
