package com.branoro.msmartsdk.access.security.secsmarts.exception;

import java.io.IOException;

/**
 * A failure of the SST security layer, with its error code (e.g. 114 device reported ERROR,
 * 2xx cipher errors, 33x hash mismatch, 34/35 replayed counter, 400/401 unsupported device).
 */
public class SstException extends IOException {

    private final int errorCode;

    public SstException(int errorCode) {
        super("SST error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
