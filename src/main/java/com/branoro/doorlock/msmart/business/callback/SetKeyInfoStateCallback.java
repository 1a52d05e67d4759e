package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;

/**
 * 描述：设置秘钥状态回调
 */
public interface SetKeyInfoStateCallback extends BaseCallback{

    /**
     * 成功
     *
     * @param doorLockKeyInfo 秘钥信息
     */
    void onSuccess(DoorLockKeyInfo doorLockKeyInfo);

    /**
     * 失败
     *
     * @param doorLockKeyInfo  秘钥信息
     * @param  errorCode  错误码
     */
    void onFail(DoorLockKeyInfo doorLockKeyInfo, byte errorCode);
}
