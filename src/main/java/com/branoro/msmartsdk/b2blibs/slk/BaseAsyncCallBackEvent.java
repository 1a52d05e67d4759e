/*
 * Base result record for asynchronous operations, where the constructor chosen decides success.
 * The three-argument form stores an error code, message and event code and sets isSuccess false.
 * The one-argument form sets isSuccess true and leaves errorCode at 0 and errorMessage null.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class BaseAsyncCallBackEvent {

    /**
     * 是否操作成功
     */
    public boolean isSuccess;

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 错误描述
     */
    public String errorMessage;

    /**
     * 事件类型
     */
    public long eventCode;

    public BaseAsyncCallBackEvent(int errorCode, String errorMessage, long eventCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.eventCode = eventCode;
        this.isSuccess = false;
    }

    public BaseAsyncCallBackEvent(long eventCode) {
        this.eventCode = eventCode;
        this.isSuccess = true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public long getEventCode() {
        return eventCode;
    }

    @Override
    public String toString() {
        // Ends with Object's toString, so the class name and hash code follow the fields.
        return "BaseAsyncCallBackEvent{" +
                " errorCode=" + errorCode +
                " |  isSuccess=" + isSuccess +
                " |  errorMessage='" + errorMessage + '\'' +
                " |  eventCode=" + eventCode +
                " |  this=" + super.toString() +
                '}';
    }
}
