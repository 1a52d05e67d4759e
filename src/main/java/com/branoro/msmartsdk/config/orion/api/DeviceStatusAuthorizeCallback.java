/*
 * Finishes the re-authorize round started by DeviceStatusCallback: on success it asks again for
 * the same device's status, otherwise it reports the original auth error message and code.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;

public class DeviceStatusAuthorizeCallback implements IAuthorizeCallback {

    public final DeviceStatusCallback outer;
    /**
     * Message and code of the failure that triggered re-authorizing; they are reported only if
     * re-authorizing fails.
     */
    public final String message;
    public final int code;

    public DeviceStatusAuthorizeCallback(DeviceStatusCallback outer, String message, int code) {
        this.outer = outer;
        this.message = message;
        this.code = code;
    }

    @Override
    public void authorize(boolean auth) {
        if (auth) {
            BoundApi.getDeviceStatus(outer.houseId, outer.deviceId, outer.callback);
        } else {
            outer.callback.onFaild(message, code);
        }
    }
}
