package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: SendAdminAuthCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：发送管理员验证应答回调
 */
public interface SendAdminAuthCallback extends BaseCallback {
    /**
     * 成功
     */
    void onSuccess();
}
