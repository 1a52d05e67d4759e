/*
 * Installs a single default uncaught-exception handler that marks the process as crashed, saves
 * the crash count to shared preferences, deletes patches through SophixManager, and then restores
 * and delegates to the handler that was default when this instance was built. Loading the class
 * builds the instance, which needs SophixManager's context to be available already.
 */
package com.taobao.sophix.config;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.utils.SharedPrefs;
import com.taobao.sophix.utils.SophixLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Built at class load, so the constructor captures whichever default handler exists then,
     * before install replaces it.
     */
    public static CrashHandler instance = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;
    public volatile boolean handlerInstalled = false;
    public volatile boolean crashed = false;
    public int crashCount = 0;

    public CrashHandler() {
        // Starts from the stored "happ_crash_num" value, or 0 if none is saved.
        crashCount = SharedPrefs.getInt(SophixManager.getInstance().internal().context,
                "happ_crash_num", 0);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install() {
        instance.handlerInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(instance);
        SophixLogger.info("CrashHandler", "crash handler is set..." + instance.crashCount);
    }

    public static boolean isHandlerInstalled() {
        return instance.handlerInstalled;
    }

    public static boolean isCrashed() {
        return instance.crashed;
    }

    // records the crash, drops the patches and hands over to the previous handler
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        crashed = true;
        SharedPrefs.putInt(SophixManager.getInstance().internal().context,
                "happ_crash_num", crashCount);
        SophixManager.getInstance().internal().cleanPatches();
        SophixLogger.warn("CrashHandler", "crash is found, just clean patch, " + crashCount);
        // Putting the earlier handler back before delegating means later uncaught exceptions skip
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        defaultHandler.uncaughtException(thread, throwable);
    }
}
