// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/**
 * One TCP connection: options, listeners, connect, send, disconnect.
 */
public interface IConnectionManager {

    IConnectionManager option(OkSocketOptions options);

    IConnectionManager registerReceiver(SocketActionAdapter receiver);

    IConnectionManager unRegisterReceiver(SocketActionAdapter receiver);

    void connect();

    boolean isConnect();

    void disconnect();

    IConnectionManager send(ISendable sendable);
}
