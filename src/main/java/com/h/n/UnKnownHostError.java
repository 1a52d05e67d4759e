package com.h.n;

/**
 * The request's host name could not be resolved.
 */
public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
