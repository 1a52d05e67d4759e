/*
 * Finishes the re-authorize round started by DeviceInfoCallback: on success it repeats
 * getDeviceInfo with the same houseId, sn and caller callback, otherwise it reports the original
 * auth error message and code.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;

public class DeviceInfoAuthorizeCallback implements IAuthorizeCallback {

    public final DeviceInfoCallback outer;
    /**
     * Message and code of the failure that triggered re-authorizing; they are reported only if
     * re-authorizing fails.
     */
    public final String message;
    public final int code;

    public DeviceInfoAuthorizeCallback(DeviceInfoCallback outer, String message, int code) {
        this.outer = outer;
        this.message = message;
        this.code = code;
    }

    @Override
    public void authorize(boolean auth) {
        if (auth) {
            // The repeated call builds a new DeviceInfoCallback, so another auth error starts
            // another re-authorize round.
            BoundApi.getDeviceInfo(outer.houseId, outer.sn, outer.callback);
        } else {
            outer.callback.onFaild(message, code);
        }
    }
}
