package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.SdkUtils;

/**
 * The outcome of a request: a numeric code, a message, an optional reader and arbitrary data. For
 * a failed request, Request2 sets a code from 1 to 6, a null reader and the thrown exception as
 * data.
 */
public class Result2 {

    public final int code;

    public SdkUtils reader;

    public final String message;

    public Object data;

    public Result2(final int code, final String message, SdkUtils reader) {
        this.message = message;
        this.code = code;
        this.reader = reader;
    }

    public int getCode() {
        return code;
    }

    public void setData(final Object data) {
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }

}
