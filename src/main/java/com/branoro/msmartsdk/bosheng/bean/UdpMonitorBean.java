/*
 * Holds a BoShengUdpCallback listener together with a BoShengUdpClient as one unit. Both are plain
 * mutable references with no logic of their own.
 */
package com.branoro.msmartsdk.bosheng.bean;

import com.branoro.msmartsdk.bosheng.callback.BoShengUdpCallback;
import com.branoro.msmartsdk.bosheng.model.BoShengUdpClient;

public class UdpMonitorBean {
    public BoShengUdpCallback listener = null;
    public BoShengUdpClient udpManager = null;

    /**
     * The only constructor assigns both fields directly, so a null argument leaves that field
     * null.
     */
    public UdpMonitorBean(BoShengUdpCallback listener, BoShengUdpClient udpManager) {
        this.listener = listener;
        this.udpManager = udpManager;
    }

    public BoShengUdpCallback getListener() {
        return listener;
    }

    public BoShengUdpClient getUdpManager() {
        return udpManager;
    }

    public void setListener(BoShengUdpCallback listener) {
        this.listener = listener;
    }

    public void setUdpManager(BoShengUdpClient udpManager) {
        this.udpManager = udpManager;
    }
}
