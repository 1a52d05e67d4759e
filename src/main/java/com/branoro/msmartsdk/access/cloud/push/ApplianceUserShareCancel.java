/*
 * Carries the same field set as the ask request: a user id, a login account and the appliance
 * description, all as text, but getEventCode reports 24585. getExtras renames only applianceId, to
 * deviceID, and adds device table details when a row matches.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceUserShareCancel extends DataPushMsg {

    /**
     * Kept as text, and getExtras puts it under userId. It is the only user field here; no accept
     * or online flag exists.
     */
    public String userId;

    public String applianceId;

    public String sn;

    public String applianceType;

    public String wifiVersion;

    public String modelNumber;

    public String applianceName;

    public String applianceDes;

    public String loginAccount;

    public String tips;

    public int eventCode = 24585;

    public String getApplianceDes() {
        return applianceDes;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public String getApplianceType() {
        return applianceType;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public String getTips() {
        return tips;
    }

    public String getUserId() {
        return userId;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }
}
