package com.h.o;

import android.os.Handler;
import android.os.Looper;

import com.sdk.orion.bean.RequestBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads and hands each phase (start, response, finish) to the listener
 * on the main thread through MessengerTask.
 */
public class RequestQueue {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param what the request's kind: 0 speaker-cloud envelope, 1 or -1 user center, 2 sign
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void add(final int what, final StringRequest request, final OnResponseListener listener) {
        listener.onRequest(new RequestBean(request.url(), request.params()));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MAIN.post(new MessengerTask(new Messenger(-1, what, request, null, listener)));
                Response response = request.execute();
                MAIN.post(new MessengerTask(new Messenger(-2, what, request, response, listener)));
                MAIN.post(new MessengerTask(new Messenger(-3, what, request, response, listener)));
            }
        });
    }
}
