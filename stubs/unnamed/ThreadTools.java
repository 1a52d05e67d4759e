/*
 * Stand-in for the helpers of the EasyThread library (com.lzh.easythread), which
 * com.branoro.doorlock.msmart.executor.EasyThread imports as unnamed.* and which no registry
 * here serves. Written from EasyThread's calls.
 */
package unnamed;

/**
 * Shared settings and helpers of EasyThread (com.branoro.doorlock.msmart.executor).
 */
public final class ThreadTools {

    /**
     * When true, EasyThread hands its task callbacks to the main thread.
     */
    public static boolean callbackOnMainThread = false;

    private ThreadTools() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Runs a task under the given thread name, telling the callback when it starts, fails and
     * ends; the thread gets its old name back afterwards.
     */
    static void runNamed(String name, com.branoro.doorlock.msmart.executor.Callback callback, Runnable task) {
        Thread current = Thread.currentThread();
        String oldName = current.getName();
        if (!isEmpty(name))
            current.setName(name);
        try {
            if (callback != null)
                callback.onStart(current);
            task.run();
            if (callback != null)
                callback.onCompleted(current);
        } catch (RuntimeException e) {
            if (callback != null)
                callback.onError(current, e);
            throw e;
        } finally {
            current.setName(oldName);
        }
    }
}
