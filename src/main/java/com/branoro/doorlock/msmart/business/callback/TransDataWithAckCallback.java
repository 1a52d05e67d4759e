package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: TransDataWithAckCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：透传数据有回执接口回调
 */
public interface TransDataWithAckCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess(byte[] ackData);
}
