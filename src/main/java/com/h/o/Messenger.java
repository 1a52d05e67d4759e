package com.h.o;

/**
 * One phase of a request on its way to the main thread: command -1 started, -2 response, -3
 * finished. what is the request's kind, which picks how MessengerTask parses a success.
 */
public class Messenger {

    public final int command;
    public final int what;
    public final StringRequest request;
    public final Response response;
    @SuppressWarnings("rawtypes")
    public final OnResponseListener listener;

    @SuppressWarnings("rawtypes")
    public Messenger(int command, int what, StringRequest request, Response response, OnResponseListener listener) {
        this.command = command;
        this.what = what;
        this.request = request;
        this.response = response;
        this.listener = listener;
    }
}
