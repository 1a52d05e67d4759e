/*
 * Unchecked exception with fixed RESULT_MESSAGE text and a constant error code, so callers can
 * tell it apart by getErrorCode.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

/**
 * 描述：Token过期异常
 */
public class RefreshTokenExpiredException extends RuntimeException {
    public static final String RESULT_MESSAGE = "Session过期，请重新登录";
    public RefreshTokenExpiredException() {
        super(RESULT_MESSAGE);
    }

    public int getErrorCode() {
        return 900000003;
    }
}
