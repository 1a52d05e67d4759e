/*
 * Extends the share request but redeclares every field, which hides the parent's copies. Each
 * getter is overridden so calls read this class's fields. The parent's fields stay at their
 * defaults unless written through the parent type, and getExtras sees only the fields declared
 * here, including the static ACCEPT.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceUserShareResponse extends ApplianceUserShareRequest {

    public String applianceId;

    public String sn;

    public String applianceType;

    public String wifiVersion;

    public String modelNumber;

    public String applianceName;

    public String applianceDes;

    public String tips;

    public String loginAccount;

    public long userIdLong;

    /**
     * An int, so getExtras turns 1 into "1", which matches ACCEPT in DataPushMsg and stores
     * isAccept as true. The default 0 gives false.
     */
    public int accept;

    public static final int ACCEPT = 1;

    public int eventCode = 24593;

    @Override
    public String getApplianceDes() {
        return applianceDes;
    }

    @Override
    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public String getApplianceName() {
        return applianceName;
    }

    @Override
    public String getApplianceType() {
        return applianceType;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    @Override
    public String getLoginAccount() {
        return loginAccount;
    }

    @Override
    public String getModelNumber() {
        return modelNumber;
    }

    @Override
    public String getSn() {
        return sn;
    }

    @Override
    public String getTips() {
        return tips;
    }

    @Override
    public long getUserId() {
        return userIdLong;
    }

    @Override
    public String getWifiVersion() {
        return wifiVersion;
    }

    public boolean isAccept() {
        return accept == 1;
    }
}
