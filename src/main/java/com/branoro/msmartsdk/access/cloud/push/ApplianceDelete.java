/*
 * Holds an appliance id, its home group id and number, a user id list and tips, with event code
 * 24579.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceDelete extends DataPushMsg {

    public String applianceId;

    public String homegroupId;

    public String homegroupNumber;

    /**
     * Kept as one string, and getExtras copies it unchanged under the key userIds.
     */
    public String userIds;

    public String tips;

    public int eventCode = 24579;

    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    @Override
    public String getTips() {
        return tips;
    }

    public String getUserIds() {
        return userIds;
    }
}
