/*
 * Holds the new and old user id, account, home group id and group number for one appliance, read
 * through plain getters. In getExtras only fields named exactly homegroupId or homegroupNumber are
 * renamed to familyID and familyNumber, so the new and old group fields here keep their own names
 * as Bundle keys.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class ApplianceActive extends DataPushMsg {

    public String newUserId;
    public String newUserAccount;
    public String newHomegroupId;
    public String newHomegroupNumber;
    public String oldUserId;
    public String oldUserAccount;
    public String oldHomegroupId;
    public String oldHomegroupNumber;
    public String applianceId;
    public String tips;

    /**
     * Returned by getEventCode, and as a declared field it is also copied into the getExtras
     * bundle as the string "24577".
     */
    public int eventCode = 24577;

    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    public String getNewHomegroupId() {
        return newHomegroupId;
    }

    public String getNewHomegroupNumber() {
        return newHomegroupNumber;
    }

    public String getNewUserAccount() {
        return newUserAccount;
    }

    public String getNewUserId() {
        return newUserId;
    }

    public String getOldHomegroupId() {
        return oldHomegroupId;
    }

    public String getOldHomegroupNumber() {
        return oldHomegroupNumber;
    }

    public String getOldUserAccount() {
        return oldUserAccount;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    @Override
    public String getTips() {
        return tips;
    }
}
