package com.taobao.sophix.network;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: writes itself and returns how many bytes it wrote.
 */
public interface RequestBody {

    int writeTo(OutputStream os) throws IOException;
}
