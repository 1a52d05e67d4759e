// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

/**
 * Entry point: a connection manager for an address.
 */
public class OkSocket {

    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManagerImpl(info);
    }
}
