/*
 * Holds a home group id and number, a login account, a user id and a text accept flag, with event
 * code 24596. isAccept reads the flag.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

public class HomeMemberAddResponse extends DataPushMsg {

    public String homegroupId;

    public String homegroupNumber;

    public String loginAccount;

    public String accept;

    public String userId;

    public String tips;

    public int eventCode = 24596;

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

    /**
     * True only for the exact text "1"; a null or empty field gives false without throwing.
     */
    public boolean isAccept() {
        return !TextUtils.isEmpty(accept) && accept.equals("1");
    }
}
