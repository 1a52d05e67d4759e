package com.branoro.msmartsdk.common.network.http;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * A request on its way: its response once done (getResponse waits for it) and a way to cancel it.
 */
public class HttpSession<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile HttpResponse<T> response;
    private volatile Future<?> future;
    private volatile boolean cancelled;

    void setFuture(Future<?> future) {
        this.future = future;
    }

    void complete(HttpResponse<T> response) {
        if (this.response == null) {
            this.response = response;
        }
        done.countDown();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Waits for the request to finish and returns its response.
     */
    public HttpResponse<T> getResponse() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new HttpResponse<>(HttpResponse.CODE_CANCELLED, 0, "interrupted", null, null);
        }
        return response;
    }

    public void cancelTask() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
        complete(new HttpResponse<T>(HttpResponse.CODE_CANCELLED, 0, "cancelled", null, null));
    }
}
