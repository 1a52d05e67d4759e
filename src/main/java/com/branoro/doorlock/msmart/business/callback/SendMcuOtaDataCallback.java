package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: SendMcuOtaDataCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：下发MCU OTA升级包
 */
public interface SendMcuOtaDataCallback extends BaseCallback{
    /**
     * 下发MCU版本
     */
    void onSuccess();
}
