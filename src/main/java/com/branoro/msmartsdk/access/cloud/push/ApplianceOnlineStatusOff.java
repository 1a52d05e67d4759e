/*
 * Carries only an appliance id and tips text, and getEventCode reports 24581. getExtras maps
 * applianceId to deviceID and adds details from the device table.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceOnlineStatusOff extends DataPushMsg {

    public String applianceId;

    public String tips;

    public int eventCode = 24581;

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
