// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.core.pojo;

/**
 * One frame read from the socket: its header and its body.
 */
public class OriginalData {
    private byte[] headBytes;
    private byte[] bodyBytes;

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public void setHeadBytes(byte[] headBytes) {
        this.headBytes = headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }
}
