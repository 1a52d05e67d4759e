/*
 * Unchecked exception with a fixed message and error code; the only constructor always uses
 * RESULT_MESSAGE.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

/**
 * 描述：Token过期异常
 */
public class AccessTokenExpiredException extends
        RuntimeException {

    public static final String RESULT_MESSAGE = "Session过期，重新刷新数据";

    public AccessTokenExpiredException() {
        super(RESULT_MESSAGE);
    }

    public int getErrorCode() {
        return 900000002;
    }
}
