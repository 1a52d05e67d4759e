package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: AddKeyInfoCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：新增秘钥回调
 */
public interface AddKeyInfoCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess();
}
