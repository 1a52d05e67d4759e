package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: CheckMcuOtaDataCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：校验MCU升级数据的完整性
 */
public interface CheckMcuOtaDataCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess();
}
