/*
 * Unchecked exception built only with the constant RESULT_MESSAGE text; getErrorCode returns a
 * value distinct from the other exceptions here.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

/**
 * 描述：账号在其它机子上登录
 */
public class AccountKickedException extends
        RuntimeException {

    public static final String RESULT_MESSAGE = "您的账号于19：51在HUAWEI设备上登录";

    public AccountKickedException() {
        super(RESULT_MESSAGE);
    }

    public int getErrorCode() {
        return 900000004;
    }
}
