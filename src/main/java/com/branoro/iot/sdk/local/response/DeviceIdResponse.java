package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.local.codec.HexUtils2;

/** Reply to writing the device id: the six id bytes the device now holds. */
public class DeviceIdResponse extends DecodableResponse {

    public String deviceId;

    @Override
    public DeviceIdResponse decode(SdkUtils reader) {
        deviceId = HexUtils2.bytesToHex(reader.readBytes(6));
        return this;
    }

    /** The id as 12 hex digits, in the order sent. */
    public String getDeviceId() {
        return deviceId;
    }
}
