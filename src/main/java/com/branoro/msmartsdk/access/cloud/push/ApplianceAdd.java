/*
 * Holds an appliance id with its home group id and number. In getExtras these become deviceID,
 * familyID and familyNumber, and deviceID also pulls name, type, model and SN from the local
 * device table.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceAdd extends DataPushMsg {

    public String applianceId;
    public String homegroupId;
    public String homegroupNumber;
    public String tips;

    public int eventCode = 24578;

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
}
