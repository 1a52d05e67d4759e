package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;

/** Reply to the Wi-Fi configuration of 3rd/4th generation devices; the result byte is optional. */
public class WifiConfigResponse extends DecodableResponse {

    public int result;

    @Override
    public WifiConfigResponse decode(SdkUtils reader) {
        result = reader.remaining() > 0 ? reader.readByte() & 0xFF : 0;
        return this;
    }
}
