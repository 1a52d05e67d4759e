// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.core.iocore.interfaces;

/**
 * Something that can be written to the socket: its bytes as sent.
 */
public interface ISendable {
    byte[] parse();
}
