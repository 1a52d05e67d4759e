/*
 * Holds the same five public session strings as AppUserSessionGet, each with a getter and no
 * setter. Fields are filled by direct assignment, and a nickname that is never assigned reads as
 * null.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

public class AppUserSessionUpdate {
    public String sessionid; //会话ID
    public String accesstoken; //登录id
    public String userid;
    public String syncid; //同步标识

    public String nickname; //昵称，可能没有
    public String getAccesstoken() {
        return accesstoken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSyncid() {
        return syncid;
    }


    public String getUserid() {
        return userid;
    }

}
