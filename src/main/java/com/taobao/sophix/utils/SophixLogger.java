/*
 * Static front for android.util.Log. v through e, and the aliases info and warn, all go to log.
 * log filters by the shared logEnabled and logLevel settings, joins the parts, and passes the text
 * to the Log method for that level.
 */
package com.taobao.sophix.utils;

import android.util.Log;

/**
 * The hot-fix manager's log. Each line is the tag plus the message parts joined by spaces; a
 * trailing Throwable is logged with its stack. Lines below the level, or all when disabled, are
 * dropped.
 */
public class SophixLogger {

    public enum LogLevel {
        V, D, I, W, E
    }

    /**
     * volatile, so a setting changed on one thread is seen by logging calls on any other thread.
     */
    private static volatile boolean logEnabled = true;
    private static volatile LogLevel logLevel = LogLevel.I;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void v(String tag, Object... parts) {
        log(LogLevel.V, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        log(LogLevel.D, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(LogLevel.I, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(LogLevel.W, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(LogLevel.E, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        i(tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        w(tag, parts);
    }

    private static void log(LogLevel level, String tag, Object... parts) {
        // Levels compare by enum order, V<D<I<W<E. With the default I, v and d are dropped, and
        // after setLogLevel(W) i is dropped too.
        if (!logEnabled || level.ordinal() < logLevel.ordinal()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable throwable = null;
        for (int i = 0; i < parts.length; i++) {
            // Only a Throwable in last place is taken as the stack. One earlier in the list is
            // printed with toString like the other parts, and null parts print as "null".
            if (i == parts.length - 1 && parts[i] instanceof Throwable) {
                throwable = (Throwable) parts[i];
                break;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(parts[i]);
        }
        // Example: w(tag, "verify", "failed", e) logs "verify failed", then a newline and e's
        // stack trace.
        String message = throwable == null ? sb.toString() : sb + "\n" + Log.getStackTraceString(throwable);
        switch (level) {
            case V:
                Log.v(tag, message);
                break;
            case D:
                Log.d(tag, message);
                break;
            case I:
                Log.i(tag, message);
                break;
            case W:
                Log.w(tag, message);
                break;
            default:
                Log.e(tag, message);
                break;
        }
    }
}
