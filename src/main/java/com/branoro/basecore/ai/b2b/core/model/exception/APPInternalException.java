/*
 * Unchecked exception carrying a caller-supplied message and a fixed error code returned by
 * getErrorCode.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

/**
 * 描述：APP内部错误
 */
public class APPInternalException extends
        RuntimeException {

    public APPInternalException(String errorMessage) {
        super(errorMessage);
    }

    public int getErrorCode() {
        return 900000000;
    }
}
