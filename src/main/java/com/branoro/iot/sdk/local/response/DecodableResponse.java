package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;

/**
 * A device reply that reads itself from the payload reader and returns itself. A reply too short
 * or malformed throws unnamed.DeviceException.
 */
public abstract class DecodableResponse {

    public abstract DecodableResponse decode(SdkUtils reader);
}
