package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;

/**
 * 描述：删除秘钥回调
 */
public interface DeleteKeyInfoCallback extends BaseCallback{

    /**
     * 删除成功
     *
     * @param doorLockKeyInfo 秘钥信息
     */
    void onDeleteKeyInfoSuccess(DoorLockKeyInfo doorLockKeyInfo);
}
