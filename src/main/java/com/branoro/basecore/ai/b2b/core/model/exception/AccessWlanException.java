/*
 * Unchecked exception whose message is always RESULT_MESSAGE and whose getErrorCode returns a
 * constant.
 */
package com.branoro.basecore.ai.b2b.core.model.exception;

public class AccessWlanException extends
        RuntimeException {

    public static final String RESULT_MESSAGE = "当前WLAN无法正常访问互联网";

    public AccessWlanException() {
        super(RESULT_MESSAGE);
    }

    public int getErrorCode() {
        return 900000006;
    }
}
