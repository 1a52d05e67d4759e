/*
 * Helpers about the running process: a key=value device description, dispatch of patch-status
 * callbacks, and a check for whether this is the app's main process. notifyCallback sends each
 * status, with the manager's mode ordinal, to the given callback and also to the globally
 * registered one, catching exceptions from each. isMainProcess stores both process names in static
 * fields.
 */
package com.taobao.sophix.config;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.utils.SophixLogger;

public class ProcessUtils {
    public static String currentProcessName;
    public static String mainProcessName;

    /**
     * Yields "osversion=<release>,manufacturer=<m>,brand=<b>,model=<model>,os=android", with no
     * trailing comma because the last pair adds none.
     */
    public static String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("osversion").append("=").append(Build.VERSION.RELEASE).append(",");
        sb.append("manufacturer").append("=").append(Build.MANUFACTURER).append(",");
        sb.append("brand").append("=").append(Build.BRAND).append(",");
        sb.append("model").append("=").append(Build.MODEL).append(",");
        sb.append("os").append("=").append("android");
        return sb.toString();
    }

    public static void notifyCallback(PatchCallback callback, int status, String errInfo) {
        // Same as the four-argument form with diffCut set to 0.
        notifyCallback(callback, status, errInfo, 0);
    }

    public static void notifyCallback(PatchCallback callback, int status, String errInfo, int diffCut) {
        if (callback != null) {
            // The mode is sent as its enum ordinal, so receivers depend on the declaration order
            // of that enum.
            int mode = SophixManager.getInstance().internal().getMode().ordinal();
            try {
                callback.onPatchStatus(mode, status, errInfo, diffCut);
            } catch (Exception e) {
                SophixLogger.info("ControlFlow", "handlePatchCallback exception", e);
            }
        }
        // the globally registered callback is notified too, unless it was just called
        if (SophixManager.getInstance().internal().patchCallback != null && SophixManager.getInstance().internal().patchCallback != callback) {
            try {
                // Exceptions from the global callback are dropped without logging.
                SophixManager.getInstance().internal().patchCallback.onPatchStatus(SophixManager.getInstance().internal().getMode().ordinal(), status, errInfo, diffCut);
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            // A failure in either lookup is swallowed, leaving that field null or holding a value
            // from an earlier call.
            currentProcessName = getCurrentProcessName(context);
            mainProcessName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName;
        } catch (Throwable ignored) {
        }
        SophixLogger.info("ControlFlow", "check is main process or not. ", "curProcess", currentProcessName, "mainProcess", mainProcessName);
        // An empty or null current name counts as main; for example, when no running process
        // matches this pid, the result is true.
        return TextUtils.isEmpty(currentProcessName) || currentProcessName.equals(mainProcessName);
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Matches entries by pid and returns null when none matches or no ActivityManager is
            // available.
            for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }
}
