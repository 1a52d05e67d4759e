/*
 * Stand-in for the EZVIZ Open SDK (com.videogo, camera cloud SDK; no registry serves it).
 * The checked exception the SDK's calls throw, with the cloud's error code.
 */
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorInfo = new ErrorInfo(errorCode, message);
    }

    public int getErrorCode() {
        return errorInfo.errorCode;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
