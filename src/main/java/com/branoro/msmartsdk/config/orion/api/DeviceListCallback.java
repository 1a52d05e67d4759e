/*
 * Forwards the speaker list unchanged. When the client reports AUTH_ERROR_CODE, it re-authorizes
 * the house through BoundApi.reAuthorize, and DeviceListAuthorizeCallback then repeats the request
 * or reports the error.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.callback.JsonCallback;

import java.util.List;

public final class DeviceListCallback extends JsonCallback<List<SpeakerInfo>> {

    public final ICallback<List<SpeakerInfo>> callback;
    /**
     * Not used by the list request itself; it is needed only to re-authorize the right house.
     */
    public final String houseId;

    public DeviceListCallback(ICallback<List<SpeakerInfo>> callback, String houseId) {
        this.callback = callback;
        this.houseId = houseId;
    }

    @Override
    public void onSucceed(List<SpeakerInfo> result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Any other error code goes straight to the caller, unchanged.
        if (errCode != BoundApi.AUTH_ERROR_CODE) {
            callback.onFaild(errMsg, errCode);
        } else {
            BoundApi.reAuthorize(houseId, new DeviceListAuthorizeCallback(this, errMsg, errCode));
        }
    }
}
