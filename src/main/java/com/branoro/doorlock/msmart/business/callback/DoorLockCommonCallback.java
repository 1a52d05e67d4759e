package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: DoorLockCommonCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：门锁的常用接口回调
 */
public interface DoorLockCommonCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess();
}
