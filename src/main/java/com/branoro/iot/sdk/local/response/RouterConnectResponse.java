package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;

/** Reply to writing the router: the device's result, 0 for accepted. */
public class RouterConnectResponse extends DecodableResponse {

    public int errorCode;

    @Override
    public RouterConnectResponse decode(SdkUtils reader) {
        errorCode = reader.readByte() & 0xFF;
        return this;
    }
}
