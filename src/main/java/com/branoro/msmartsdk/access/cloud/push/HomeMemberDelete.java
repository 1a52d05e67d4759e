/*
 * Carries a home group id and number, login account, user id and tips, under event code 24597.
 * getExtras maps the group fields to familyID and familyNumber.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class HomeMemberDelete extends DataPushMsg {

    public String homegroupId;

    public String homegroupNumber;

    public String loginAccount;

    public String userId;

    public String tips;

    public int eventCode = 24597;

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

    public String getLoginAccount() {
        return loginAccount;
    }

    @Override
    public String getTips() {
        return tips;
    }

    public String getUserId() {
        return userId;
    }
}
