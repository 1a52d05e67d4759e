/*
 * Stand-in for the EZVIZ Open SDK (com.videogo, camera cloud SDK + native player; no registry
 * serves it). Error detail carried by BaseException and by the player's failure message.
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo() {
    }

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
