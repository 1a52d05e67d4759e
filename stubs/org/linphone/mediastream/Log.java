/*
 * Stand-in for the Linphone SDK's mediastreamer2 Java helpers (org.linphone.mediastream), not
 * served by a public registry: its log, written to Android's log under the tag "Linphone".
 */
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    private Log() {
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        for (Object o : objects) {
            if (o instanceof Throwable && t == null) {
                t = (Throwable) o;
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        if (t != null) {
            sb.append('\n').append(android.util.Log.getStackTraceString(t));
        }
        return sb.toString();
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, join(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects));
    }

    public static void w(Object... objects) {
        android.util.Log.w(TAG, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects));
    }
}
