package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: QueryReadyForOTACallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：问询设备是否准备好可以OTA升级
 */
public interface QueryReadyForOTACallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess(byte value);
}
