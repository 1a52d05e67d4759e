/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.PermissionUtil (no registry serves the SDK):
 * whether the running application holds a permission. The real SDK keeps the application from
 * its init; the stand-in asks the framework for the current application.
 */
package com.videogo.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtil {
    public static boolean checkSelfPermission(String permission) {
        Application app = currentApplication();
        return app != null && app.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
