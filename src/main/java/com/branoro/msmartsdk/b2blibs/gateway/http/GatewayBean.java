/*
 * Holds a gateway id and name as public strings, each with a getter and setter. Both stay null
 * until assigned.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

public class GatewayBean {
    //网关id
    public String gatewayid;
    //网关名
    public String gatewayname;

    public String getGatewayid() {
        return gatewayid;
    }

    public String getGatewayname() {
        return gatewayname;
    }

    public void setGatewayid(String gatewayid) {
        this.gatewayid = gatewayid;
    }

    public void setGatewayname(String gatewayname) {
        this.gatewayname = gatewayname;
    }
}
