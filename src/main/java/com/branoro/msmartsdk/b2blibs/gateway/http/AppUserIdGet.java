/*
 * Holds one public syncid string with a matching getter and setter.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

public class AppUserIdGet {
    public String syncid;

    public String getSyncid() {
        return syncid;
    }

    public void setSyncid(String syncid) {
        this.syncid = syncid;
    }

}
