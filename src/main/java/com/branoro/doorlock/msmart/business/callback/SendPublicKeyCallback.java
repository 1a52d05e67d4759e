package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: SendPublicKeyCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：发送public key响应
 */
public interface SendPublicKeyCallback extends BaseCallback {
    /**
     * 成功
     */
    void onSuccess();
}
