/*
 * Unchecked exception carrying an integer error code next to the usual message; the code is set
 * once in the constructor and cannot change afterwards.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

/**
 * 描述：服务器返回的业务错误或HTTP错误,保存错误码与错误信息
 */
public class ServerHttpException extends
        RuntimeException {

    private final int errorCode;

    public ServerHttpException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
