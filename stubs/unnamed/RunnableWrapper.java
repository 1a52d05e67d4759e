/*
 * Stand-in for the helpers of the EasyThread library (com.lzh.easythread), which
 * com.branoro.doorlock.msmart.executor.EasyThread imports as unnamed.* and which no registry
 * here serves. Written from EasyThread's calls.
 */
package unnamed;

import com.branoro.doorlock.msmart.executor.Callback;

/**
 * A task of EasyThread: runs under its thread name and reports to its callback.
 */
public final class RunnableWrapper implements Runnable {

    private final String name;
    private final Callback callback;
    private final Runnable proxy;

    public RunnableWrapper(String name, Callback callback, Runnable proxy) {
        this.name = name;
        this.callback = callback;
        this.proxy = proxy;
    }

    @Override
    public void run() {
        try {
            ThreadTools.runNamed(name, callback, proxy);
        } catch (RuntimeException e) {
            // already handed to the callback; without one it is printed, and the pool thread goes on
            if (callback == null)
                e.printStackTrace();
        }
    }
}
