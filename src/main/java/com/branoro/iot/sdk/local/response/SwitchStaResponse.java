package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;

/** Reply to switching the device from hotspot to station; the result byte is optional. */
public class SwitchStaResponse extends DecodableResponse {

    public int result;

    @Override
    public SwitchStaResponse decode(SdkUtils reader) {
        result = reader.remaining() > 0 ? reader.readByte() & 0xFF : 0;
        return this;
    }
}
