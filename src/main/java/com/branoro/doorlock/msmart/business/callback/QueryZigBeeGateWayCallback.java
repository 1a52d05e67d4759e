package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: QueryZigBeeGateWayCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：查询状态回调
 */
public interface QueryZigBeeGateWayCallback extends BaseCallback{
    /**
     * 成功
     *
     * @param type 设备入网状态
     */
    void onSuccess(byte type);
}
