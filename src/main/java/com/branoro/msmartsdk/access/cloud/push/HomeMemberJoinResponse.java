/*
 * Holds a home group id and number, an admin and a member account, and a text accept flag, with
 * event code 24599. Unlike the other home messages it has no userId.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

public class HomeMemberJoinResponse extends DataPushMsg {

    public String homegroupId;

    public String homegroupNumber;

    public String adminAccount;

    public String memAccount;

    public String accept;

    public String tips;

    public int eventCode = 24599;

    public String getAdminAccount() {
        return adminAccount;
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

    public String getMemAccount() {
        return memAccount;
    }

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * Accepted only when accept is exactly "1", and getExtras records the same result as the
     * boolean isAccept.
     */
    public boolean isAccept() {
        return !TextUtils.isEmpty(accept) && accept.equals("1");
    }
}
