package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.McuOtaInfo;

/**
 * @Title: CompareMcuOtaCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：MCU  OTA升级-diff和sha校验
 */
public interface CompareMcuOtaCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess(McuOtaInfo mcuOtaInfo);
}
