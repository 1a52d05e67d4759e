/*
 * A request body over a byte array held by reference. writeTo writes the whole array in one call
 * and returns its length.
 */
package com.taobao.sophix.network;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody implements RequestBody {

    private final byte[] bytes;

    public ByteArrayBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int writeTo(OutputStream os) throws IOException {
        os.write(bytes);
        return bytes.length;
    }
}
