package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;

/**
 * @Title: QueryMCUInfoCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：查询mcu回调
 */
public interface QueryMCUInfoCallback extends BaseCallback {
    /**
     * 成功
     */
    void onSuccess(DoorLockFirmwareInfo doorLockFirmwareInfo);
}
