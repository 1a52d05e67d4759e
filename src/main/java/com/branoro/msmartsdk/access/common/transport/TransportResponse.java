/*
 * Outcome of one transport: a fixed code and message, the datagram received or built, and an
 * optional parsed result set afterwards. Code 0 means success. TransportHelper also uses the codes
 * 4608, 4610, 4611 and 4612 alongside the constants here.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * 服务器响应对象
 */
public class TransportResponse<Result> {

    public static final int SUCCESS = 0;

    public static final int ERROR_CODE_INTERRUPTED = -100;

    public static final int ERROR_CODE_REQUEST_FAILED = -101;

    public static final int ERROR_CODE_TIME_OUT = -102;

    public static final int ERROR_CODE_RESOLVE_FAILED = -103;

    public static final int ERROR_CODE_DISCONNECT = -104;


    /**
     * 响应结果
     */
    public Result mResult;

    /**
     * 错误码
     */
    public final int mCode;

    /**
     * 错误提示
     */
    public final String mMessage;

    /**
     * 数据报文
     */
    public WifiDatagram mWifiDatagram;


    /**
     * 构造方法
     */
    public TransportResponse(int mCode, String mMessage, WifiDatagram mWifiDatagram) {
        this.mMessage = mMessage;
        this.mCode = mCode;
        this.mWifiDatagram = mWifiDatagram;
    }

    public void setResult(Result result) {
        this.mResult = result;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Result getResult() {
        return mResult;
    }

    public WifiDatagram getWifiDatagram() {
        return mWifiDatagram;
    }

    /**
     * Judged by the code alone, so a successful response can still have a null result.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }
}
