package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: DisconnectDeviceCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：断开连接回调
 */
public interface DisconnectDeviceCallback extends BaseCallback{
    /**
     * 成功回调
     */
    void onSuccess();
}
