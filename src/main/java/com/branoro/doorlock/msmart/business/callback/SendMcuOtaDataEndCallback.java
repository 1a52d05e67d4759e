package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: SendMcuOtaDataEndCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：下发MCU OTA升级包结束
 */
public interface SendMcuOtaDataEndCallback extends BaseCallback{
    /**
     * 下发MCU版本
     */
    void onSuccess();
}
