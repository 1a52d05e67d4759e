/*
 * Turns a speaker status reply into an online flag for the caller. On AUTH_ERROR_CODE it
 * re-authorizes the house, and DeviceStatusAuthorizeCallback then repeats the status request or
 * reports the error.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.sdk.orion.bean.SpeakerStatus;
import com.sdk.orion.callback.JsonCallback;

public final class DeviceStatusCallback extends JsonCallback<SpeakerStatus> {

    public final ICallback<Boolean> callback;
    public final String houseId;
    /**
     * Kept so that the retry after re-authorizing queries the same device.
     */
    public final String deviceId;

    public DeviceStatusCallback(ICallback<Boolean> callback, String houseId, String deviceId) {
        this.callback = callback;
        this.houseId = houseId;
        this.deviceId = deviceId;
    }

    @Override
    public void onSucceed(SpeakerStatus result) {
        handleStatus(result);
    }

    /**
     * Only the online flag reaches the caller; the rest of SpeakerStatus is dropped.
     */
    public void handleStatus(SpeakerStatus result) {
        callback.onSuccess(result.isOnLine());
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Errors other than AUTH_ERROR_CODE are passed on unchanged; the auth error is held back
        // and reported only if re-authorizing fails.
        if (errCode != BoundApi.AUTH_ERROR_CODE) {
            callback.onFaild(errMsg, errCode);
        } else {
            BoundApi.reAuthorize(houseId, new DeviceStatusAuthorizeCallback(this, errMsg, errCode));
        }
    }
}
