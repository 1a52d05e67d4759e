package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: TransDataNoAckCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：透传数据不需要回执接口回调
 */
public interface TransDataNoAckCallback extends BaseCallback {
    /**
     * 成功
     */
    void onSuccess();
}
