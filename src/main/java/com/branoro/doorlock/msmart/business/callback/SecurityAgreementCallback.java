package com.branoro.doorlock.msmart.business.callback;

/**
 * 描述：蓝牙安全认证交互结果回调
 */
public interface SecurityAgreementCallback extends BaseCallback {
    /**
     * 验证成功
     */
    void onSuccess();
    /**
     * 待验证
     */
    void onValidate();
}
