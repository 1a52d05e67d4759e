package com.branoro.iot.sdk.local.packet;

import com.branoro.msmartsdk.access.local.request.WriteWifiCfgRequest;

/**
 * The router a 1st/2nd generation device should join (command 0x0068). Same payload as the
 * stack's WriteWifiCfgRequest: security type, SSID length, password length, SSID, password.
 */
public class RouterConnectPacket extends WriteWifiCfgRequest {

    public RouterConnectPacket(String routerSsid, String routerPassword, byte securityType) {
        super(routerSsid, routerPassword, securityType);
    }
}
