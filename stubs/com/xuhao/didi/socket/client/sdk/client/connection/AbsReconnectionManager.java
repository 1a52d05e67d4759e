// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.socket.client.sdk.client.connection;

/**
 * Decides whether a dropped connection is opened again.
 */
public abstract class AbsReconnectionManager {
    public abstract boolean shouldReconnect();
}
