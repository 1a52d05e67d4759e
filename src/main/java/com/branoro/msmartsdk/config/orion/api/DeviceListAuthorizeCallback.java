/*
 * Finishes the re-authorize round started by DeviceListCallback: on success it fetches the speaker
 * list again for the same house, otherwise it hands the original auth error to the caller.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;

public class DeviceListAuthorizeCallback implements IAuthorizeCallback {

    public final DeviceListCallback outer;
    /**
     * Message and code of the failure that triggered re-authorizing; they are reported only if
     * re-authorizing fails.
     */
    public final String message;
    public final int code;

    public DeviceListAuthorizeCallback(DeviceListCallback outer, String message, int code) {
        this.outer = outer;
        this.message = message;
        this.code = code;
    }

    @Override
    public void authorize(boolean auth) {
        if (auth) {
            BoundApi.getDeviceList(outer.houseId, outer.callback);
        } else {
            outer.callback.onFaild(message, code);
        }
    }
}
