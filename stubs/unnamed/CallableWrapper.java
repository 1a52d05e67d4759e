/*
 * Stand-in for the helpers of the EasyThread library (com.lzh.easythread), which
 * com.branoro.doorlock.msmart.executor.EasyThread imports as unnamed.* and which no registry
 * here serves. Written from EasyThread's calls.
 */
package unnamed;

import com.branoro.doorlock.msmart.executor.Callback;

import java.util.concurrent.Callable;

/**
 * A callable of EasyThread: runs under its thread name, reports to its callback and hands its
 * result (or its exception) to the Future.
 */
public final class CallableWrapper<T> implements Callable<T> {

    private final String name;
    private final Callback callback;
    private final Callable<T> proxy;

    public CallableWrapper(String name, Callback callback, Callable<T> proxy) {
        this.name = name;
        this.callback = callback;
        this.proxy = proxy;
    }

    @Override
    public T call() throws Exception {
        Thread current = Thread.currentThread();
        String oldName = current.getName();
        if (!ThreadTools.isEmpty(name))
            current.setName(name);
        try {
            if (callback != null)
                callback.onStart(current);
            T result = proxy.call();
            if (callback != null)
                callback.onCompleted(current);
            return result;
        } catch (Exception e) {
            if (callback != null)
                callback.onError(current, e);
            throw e;
        } finally {
            current.setName(oldName);
        }
    }
}
