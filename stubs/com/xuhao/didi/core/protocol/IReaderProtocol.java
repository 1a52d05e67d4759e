// Stand-in for OkSocket (com.tonystark.android:socket, JCenter only, not served here): a small
// working TCP client with the members the project calls, written from its callers.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/**
 * How frames are cut from the stream: a fixed-length header that tells the body's length.
 */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
