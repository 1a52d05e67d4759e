package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;

import java.util.List;

/**
 * @Title: QueryKeyInfoCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：查询秘钥信息回调
 */
public interface QueryKeyInfoCallback extends BaseCallback {
    /**
     * 查询秘钥信息回调
     *
     * @param keyInfoList 秘钥信息列表
     */
    void onSuccess(List<DoorLockKeyInfo> keyInfoList);
}
