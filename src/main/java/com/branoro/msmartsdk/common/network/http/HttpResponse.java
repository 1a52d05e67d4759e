package com.branoro.msmartsdk.common.network.http;

/**
 * The outcome of a request. code: {@link #CODE_SUCCESS}, or where it failed: network (-100),
 * time-out (-101), unreadable reply (-102), cancelled (-103), server answered with an error (-104,
 * with the server's errorCode as result code and its msg as message).
 */
public class HttpResponse<T> {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NETWORK_ERROR = -100;
    public static final int CODE_TIMEOUT = -101;
    public static final int CODE_PARSE_ERROR = -102;
    public static final int CODE_CANCELLED = -103;
    public static final int CODE_SERVER_ERROR = -104;

    private int code;
    private int resultCode;
    private String message;
    private T result;
    private String rawData;

    public HttpResponse(int code, int resultCode, String message, T result, String rawData) {
        this.code = code;
        this.resultCode = resultCode;
        this.message = message;
        this.result = result;
        this.rawData = rawData;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public String getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", resultCode=" + resultCode + ", message='" + message + "'}";
    }
}
