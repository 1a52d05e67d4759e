/*
 * A plain holder of one error report, with public fields, getters and setters. errorCode starts at
 * 0 and the other fields at null until set.
 */
package com.branoro.iot.sdk.entity;

/** One error report: who saw it, its code and its message. */
public class ErrorInfo {

    public ErrorType errorType;
    public int errorCode;
    public String msg;

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints the type and the message as they are, null included.
        return "ErrorInfo{type=" + errorType + ", code=" + errorCode + ", msg=" + msg + "}";
    }
}
