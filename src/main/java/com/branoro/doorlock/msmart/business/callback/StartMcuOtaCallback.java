package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.McuOtaInfo;

/**
 * @Title: StartMcuOtaCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：MCU  OTA升级-开启OTA升级
 */
public interface StartMcuOtaCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess(McuOtaInfo mcuOtaInfo);
}
