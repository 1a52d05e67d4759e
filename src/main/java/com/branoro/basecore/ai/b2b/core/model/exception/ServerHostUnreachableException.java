/*
 * Unchecked exception always created with RESULT_MESSAGE; getErrorCode returns a constant unique
 * among these exception classes.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

public class ServerHostUnreachableException extends
        RuntimeException {

    public static final String RESULT_MESSAGE = "服务器异常";

    public ServerHostUnreachableException() {
        super(RESULT_MESSAGE);
    }

    public int getErrorCode() {
        return 900000005;
    }
}
