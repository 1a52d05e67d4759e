package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: EndMcuOtaCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：MCU  OTA升级-OTA升级结束
 */
public interface EndMcuOtaCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess();
}
