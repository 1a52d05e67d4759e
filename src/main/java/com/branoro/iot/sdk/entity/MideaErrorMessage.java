package com.branoro.iot.sdk.entity;

/**
 * An error of the SDK. The code given at construction is also kept as the sub code, so it stays
 * readable after setErrorCode replaces the code with the packed one (ErrorCodes.create).
 */
public class MideaErrorMessage {

    public int errorCode;
    public int subErrorCode;
    public String errorMessage;
    public Object extras;

    public MideaErrorMessage() {
    }

    public MideaErrorMessage(int errorCode) {
        this(errorCode, null, null);
    }

    public MideaErrorMessage(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public MideaErrorMessage(int errorCode, String errorMessage, Object extras) {
        this.errorCode = errorCode;
        this.subErrorCode = errorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "MideaErrorMessage{errorCode=" + errorCode + ", subErrorCode=" + subErrorCode
                + ", errorMessage=" + errorMessage + "}";
    }
}
