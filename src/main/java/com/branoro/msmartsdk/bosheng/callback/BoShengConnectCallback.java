/*
 * Callback for TCP connection outcomes, each passed a descriptive string.
 */
package com.branoro.msmartsdk.bosheng.callback;

public interface BoShengConnectCallback {

    void onConnected(String connectFailedInfo);//连接成功

    void onDisConnected(String connectFailedInfo);//断开连接

    void onConnectionFailed(String connectFailedInfo);//连接失败
}
