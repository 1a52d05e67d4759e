// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.core.iocore.interfaces;

/**
 * A heartbeat frame.
 */
public interface IPulseSendable extends ISendable {
}
