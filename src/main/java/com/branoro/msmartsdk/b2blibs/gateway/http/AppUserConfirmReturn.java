/*
 * Carries a single syncid string, readable and writable directly or through its getter and setter.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

public class AppUserConfirmReturn {

    //同步标识
    public String syncid;

    public String getSyncid() {
        return syncid;
    }

    public void setSyncid(String syncid) {
        this.syncid = syncid;
    }
}
