/*
 * Holds the same appliance description as the ask request, plus text online and accept flags and a
 * numeric user id, under event code 24584. isAccept and isOnline turn the text flags into
 * booleans.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

public class ApplianceUserAskResponse extends DataPushMsg {

    public String applianceId;

    public String sn;

    public String applianceType;

    public String wifiVersion;

    public String modelNumber;

    public String applianceName;

    public String applianceDes;

    public String tips;

    public String loginAccount;

    public String onlineStatus;//1 is online

    public String accept;//1 is accepted

    /**
     * A long, so an absent value reads as 0 and getExtras writes "0".
     */
    public long userId;

    public int eventCode = 24584;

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
        return userId;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    /**
     * True only for the exact text "1". Null and "" fail the isEmpty guard, and "true" or " 1"
     * fail equals. getExtras applies the same test when it stores isAccept.
     */
    public boolean isAccept() {
        return !TextUtils.isEmpty(accept) && accept.equals("1");
    }

    public boolean isOnline() {
        return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
    }
}
