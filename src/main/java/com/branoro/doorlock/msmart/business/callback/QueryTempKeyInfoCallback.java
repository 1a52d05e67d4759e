package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: QueryTempKeyInfoCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：查询临时秘钥信息
 */
public interface QueryTempKeyInfoCallback extends BaseCallback {

    /**
     * 临时秘钥信息回调
     */
    void onSuccess();
}
