package com.h.o;

/**
 * The outcome of one request: the HTTP status (0 when none came back), the body text (the error
 * body for a failed status, null when there was none) and the exception that stopped the exchange.
 */
public class Response {

    private final int responseCode;
    private final String body;
    private final Exception exception;

    public Response(int responseCode, String body, Exception exception) {
        this.responseCode = responseCode;
        this.body = body;
        this.exception = exception;
    }

    public String get() {
        return body;
    }

    public int responseCode() {
        return responseCode;
    }

    /**
     * True when the exchange ran to the end, whatever the status; false when an exception stopped it.
     */
    public boolean isSucceed() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
