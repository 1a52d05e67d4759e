/*
 * Wraps an encrypted status payload for one appliance under event code 24582. getMsg passes that
 * payload, the push user id and the SDK app key to EncodeAndDecodeUtils and returns the result.
 */
package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

public class ApplianceStatusReport extends DataPushMsg {

    public String encryptedContent;
    public String applianceId;

    public int eventCode = 24582;

    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    /**
     * pushUserId is read on every call and nothing is cached, so a later setPushUserId changes
     * what this returns.
     */
    public String getMsg() {
        return EncodeAndDecodeUtils.getInstance().
                daesWithUserIdAndKey(encryptedContent, getPushUserId(), SDKContext.getInstance().getAppKey());
    }
}
