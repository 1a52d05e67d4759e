/*
 * Carries one SDK failure to an onError callback. It holds the error code, an optional sub code, a
 * message, a Bundle of extras and a userOperate flag. The fields are public and also have getters
 * and setters, so both routes read and write the same values.
 */
package com.branoro.msmartsdk.openapi.common;

import android.os.Bundle;

import java.io.Serializable;

/**
 * An SDK error: code, sub code (the cause, e.g. the server's code), message and extra data.
 */
public class MSmartErrorMessage implements Serializable {

    public int errorCode;
    public int subErrorCode;
    public String errorMessage;
    public Bundle extras;
    /**
     * No constructor sets this flag, so it stays false until setUserOperate is called.
     */
    public boolean userOperate;

    /**
     * Leaves errorCode and subErrorCode at 0 and the message and extras at null.
     */
    public MSmartErrorMessage() {
    }

    public MSmartErrorMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public MSmartErrorMessage(int errorCode, String errorMessage, Bundle extras) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    /**
     * Delegates to the three-argument constructor and then sets the sub code. Every other
     * constructor leaves subErrorCode at 0.
     */
    public MSmartErrorMessage(int errorCode, int subErrorCode, String errorMessage, Bundle extras) {
        this(errorCode, errorMessage, extras);
        this.subErrorCode = subErrorCode;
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

    public void setSubErrorCode(int subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isUserOperate() {
        return userOperate;
    }

    public void setUserOperate(boolean userOperate) {
        this.userOperate = userOperate;
    }

    @Override
    public String toString() {
        // userOperate is left out of this text. The extras are printed through Bundle's own
        // toString.
        return "MSmartErrorMessage{errorCode=" + errorCode + ", subErrorCode=" + subErrorCode
                + ", errorMessage='" + errorMessage + "', extras=" + extras + "}";
    }
}
