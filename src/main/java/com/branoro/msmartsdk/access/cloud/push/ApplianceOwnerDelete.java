/*
 * Holds a full appliance description (id, type, serial, name, model, description, Wi-Fi version)
 * plus a user id, login account and online status, with event code 24609. Every field is plain
 * text behind a getter.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceOwnerDelete extends DataPushMsg {

    public String applianceId;

    public String applianceType;

    /**
     * getExtras stores this under sn, and a matching device row adds a separate SN key, so both
     * can appear in one bundle.
     */
    public String sn;

    public String applianceName;

    public String modelNumber;

    public String applianceDes;

    public String wifiVersion;

    public String userId;

    /**
     * Stored as text and not converted to a boolean in this class, so getExtras copies it
     * unchanged under onlineStatus.
     */
    public String onlineStatus;

    public String loginAccount;

    public String tips;

    public int eventCode = 24609;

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

    public String getOnlineStatus() {
        return onlineStatus;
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
