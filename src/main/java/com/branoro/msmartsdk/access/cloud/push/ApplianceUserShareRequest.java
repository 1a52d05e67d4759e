/*
 * Holds an appliance description, tips, a login account and a numeric user id, with event code
 * 24592. ApplianceUserShareResponse extends it and overrides every getter, so this class's fields
 * are read only for instances of this exact type.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceUserShareRequest extends DataPushMsg {

    public String applianceId;

    public String sn;

    public String applianceType;

    public String wifiVersion;

    public String modelNumber;

    public String applianceName;

    public String applianceDes;

    public String tips;

    public String loginAccount;

    /**
     * Exposed through getUserId, yet getExtras uses the field name, so the bundle key is
     * userIdLong rather than userId.
     */
    public long userIdLong;

    public int eventCode = 24592;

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

    public long getUserId() {
        return userIdLong;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }
}
