package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockSystemInfo;

/**
 * 描述：查询系统信息回调
 */
public interface QuerySysInfoCallback extends BaseCallback{
    /**
     * 查询系统信息回调
     */
    void onSuccess(DoorLockSystemInfo doorLockSystemInfo);
}
