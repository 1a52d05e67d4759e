/*
 * Describes one command sent to a device and runs it asynchronously. execute2 marks the request
 * submitted, records a start time, wraps a RequestWorker built from this request in a RequestTask
 * and hands it to the given executor or to a shared, lazily created pool. When the task finishes,
 * RequestTask.done turns the worker's result, or the failure it threw, into a Result2 and passes
 * it to the request's callback, unless the task was cancelled. A request runs once: a second
 * execute2 call throws.
 */
package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.local.DeviceChannel2;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

import unnamed.DeviceException;
import unnamed.RequestWorker;

public class Request2 implements Serializable {

    public String address;
    public short command;
    public short flags;
    public byte[] payload;
    /**
     * Default timeout that execute2 passes to the RequestWorker; setTimeout has to be called
     * before execute2 to take effect.
     */
    public int timeout = 10000;
    public ResultParser<?> parser;
    public boolean needResponse = true;
    public DeviceChannel2 protocol;
    public boolean highPriority = true;
    public boolean autoConnect = true;

    public Request2() {
    }

    public Request2(String address, short command, short flags, byte[] payload) {
        this.address = address;
        this.command = command;
        this.flags = flags;
        this.payload = payload;
        // The mask reads the short as unsigned. Flags (short) 0x8001 give 32769, so the request is
        // high priority; 0x8000 gives exactly 32768 and is not.
        this.highPriority = (flags & 0xFFFF) > 32768;
        this.autoConnect = true;
    }

    public String getAddress() {
        return address;
    }


    public Request2 setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    public Request2 setAddress(String address) {
        this.address = address;
        return this;
    }

    public short getCommand() {
        return command;
    }

    public Request2 setCommand(short command) {
        this.command = command;
        return this;
    }

    public short getFlags() {
        return flags;
    }

    public Request2 setFlags(short flags) {
        this.flags = flags;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Request2 setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public Request2 setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
        return this;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public Request2 setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    public DeviceChannel2 getProtocol() {
        return protocol;
    }

    public Request2 setProtocol(DeviceChannel2 protocol) {
        this.protocol = protocol;
        return this;
    }

    public Request2 setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Request2 setParser(ResultParser<?> parser) {
        this.parser = parser;
        return this;
    }

    public ResultParser<?> getParser() {
        return parser;
    }

    /**
     * Maps a failure to a fixed result code: 1 for bad argument, 2 for I/O, 3 for timeout, 4 for
     * DeviceException, 5 for cancellation and 6 for anything else. Every one of these results has
     * a null reader.
     */
    private Result2 toResult(Throwable e) {
        if (e instanceof IllegalArgumentException) {
            return new Result2(1, e.getMessage(), null);

        } else if (e instanceof IOException) {
            return new Result2(2, e.getMessage(), null);

        } else if (e instanceof TimeoutException) {
            return new Result2(3, e.getMessage(), null);

        } else if (e instanceof DeviceException) {
            return new Result2(4, e.getMessage(), null);

        } else if (e instanceof CancellationException) {
            return new Result2(5, "Request canceled", null);

        } else {
            return new Result2(6, "System error:" + e.getMessage(), null);
        }
    }

    public static volatile ExecutorService sExecutor;

    public int getStartTime() {
        return startTime;
    }

    /**
     * Builds the pool once under the class lock and reuses it after that. It has 2 × cores + 1
     * threads, so 9 on a 4-core device. The threads are daemons, so they do not keep the process
     * alive.
     */
    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            final int nThreads = 2 * Runtime.getRuntime().availableProcessors() + 1;
            sExecutor = Executors.newFixedThreadPool(nThreads, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Transport_Request_Thread");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return sExecutor;
    }

    public int startTime;
    public ResponseCallback callback;
    public volatile RequestTask futureTask;
    public volatile boolean submitted;

    /**
     * Single use: the submitted flag rejects a second call. A null callback keeps any callback
     * already set. futureTask is assigned only after execute, so it can briefly be null while the
     * task is already running.
     */
    public void execute2(ExecutorService service, ResponseCallback callback) {
        if (submitted) {
            throw new IllegalStateException("Request has been submit!");
        }
        submitted = true;
        startTime = SdkUtils.currentTime();
        if (callback != null) this.callback = callback;
        RequestWorker worker = new RequestWorker(this);
        worker.setTimeout(timeout);
        RequestTask task = new RequestTask(worker);
        if (service == null) {
            service = getExecutor();
        }
        service.execute(task);
        futureTask = task;
    }

    /**
     * A FutureTask over the worker whose completion hook delivers the outcome to the enclosing
     * request's callback.
     */
    public class RequestTask extends FutureTask<Result2> {

        public final RequestWorker request;

        private RequestTask(RequestWorker request) {
            super(request);
            this.request = request;
        }

        /**
         * Cancels the worker before cancelling the future, and always allows interruption whatever
         * the argument says.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            this.request.cancel();
            return super.cancel(true);
        }

        /**
         * Runs on the pool thread once the task completes. A normal result is passed on as it is.
         * For an exception, the cause is mapped through toResult and the exception itself is
         * attached as data. Cancellation and the callback are checked again before delivery
         * because either can change during get().
         */
        @Override
        public void done() {
            if (!isCancelled() && callbackOf(Request2.this) != null) {
                Result2 result = null;
                try {
                    result = get();
                } catch (Exception e) {
                    e.printStackTrace();

                    Throwable cause = e.getCause();
                    result = resultOf(Request2.this, cause);
                    result.setData(e);
                }
                if (!isCancelled() && callbackOf(Request2.this) != null && result != null) {
                    ResponseCallback callback2 = callbackOf(Request2.this);
                    if (callback2 != null) {
                        callback2.onComplete(Request2.this, result);
                    }
                }
            }
        }
    }

    public static ResponseCallback callbackOf(Request2 request) {
        return request.callback;
    }

    public static Result2 resultOf(Request2 request, Throwable e) {
        return request.toResult(e);
    }

}
