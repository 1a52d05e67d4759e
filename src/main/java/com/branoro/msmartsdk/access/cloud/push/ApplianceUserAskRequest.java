/*
 * Holds a user id, a login account and a full appliance description (id, serial, type, Wi-Fi
 * version, model, name, description) as text, with event code 24583. It has no accept flag, so
 * getExtras copies each field under its own name, apart from applianceId, which becomes deviceID.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceUserAskRequest extends DataPushMsg {

    /**
     * A string here, while ApplianceUserAskResponse stores userId as a long; getExtras writes
     * either form as text under userId.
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

    public int eventCode = 24583;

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
