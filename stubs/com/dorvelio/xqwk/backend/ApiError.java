/*
 * Part of the backend stand-in (see BackendServer): thrown by a handler to answer the envelope
 * {"code": code, "msg": msg} (HTTP 200, as the app reads the code from the body).
 */
package com.dorvelio.xqwk.backend;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
