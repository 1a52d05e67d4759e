/*
 * Same shape as the offline message, an appliance id and tips, but getEventCode reports 24580.
 * getExtras handles applianceId the same way.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceOnlineStatusOn extends DataPushMsg {

    public String applianceId;

    public String tips;

    public int eventCode = 24580;

    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    @Override
    public String getTips() {
        return tips;
    }
}
