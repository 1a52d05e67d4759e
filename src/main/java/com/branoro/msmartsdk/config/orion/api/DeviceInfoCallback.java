/*
 * Handles the speaker list fetched by getDeviceInfo: it finds the speaker with the requested
 * serial number, and on an auth error it re-authorizes the house before asking again through
 * DeviceInfoAuthorizeCallback.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.callback.JsonCallback;

import java.util.List;

public final class DeviceInfoCallback extends JsonCallback<List<SpeakerInfo>> {

    public final String sn;
    public final ICallback<SpeakerInfo> callback;
    public final String houseId;

    public DeviceInfoCallback(String sn, ICallback<SpeakerInfo> callback, String houseId) {
        this.sn = sn;
        this.callback = callback;
        this.houseId = houseId;
    }

    @Override
    public void onSucceed(List<SpeakerInfo> result) {
        findDeviceInfo(result);
    }

    public void findDeviceInfo(List<SpeakerInfo> result) {
        // The first entry with an equal sn wins. An empty list, or no match, ends with
        // onFaild("device not find", -1).
        for (SpeakerInfo speakerInfo : result) {
            if (speakerInfo.sn.equals(sn)) {
                callback.onSuccess(speakerInfo);
                return;
            }
        }
        callback.onFaild("device not find", -1);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Only AUTH_ERROR_CODE is retried; this callback is passed along so that the retry can
        // reuse sn, houseId and the caller's callback.
        if (errCode != BoundApi.AUTH_ERROR_CODE) {
            callback.onFaild(errMsg, errCode);
        } else {
            BoundApi.reAuthorize(houseId, new DeviceInfoAuthorizeCallback(this, errMsg, errCode));
        }
    }
}
