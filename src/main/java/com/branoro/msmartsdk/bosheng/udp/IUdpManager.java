/*
 * Contract for a UDP broadcast manager: start repeated broadcasts, stop them with a callback, and
 * send bytes to a host, device id and port.
 */
package com.branoro.msmartsdk.bosheng.udp;

import com.branoro.msmartsdk.bosheng.callback.BoShengUdpCallback;

public interface IUdpManager {

    void startUdpBroadCast(int times, int interval);

    void stopUdpBroadCast(BoShengUdpCallback boShengUdpCallback);

    void send(byte[] bytes, String b_host, String id, int b_port, int m_size);

}
