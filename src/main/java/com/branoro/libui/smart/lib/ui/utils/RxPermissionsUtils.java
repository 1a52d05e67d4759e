/*
 * Requests a set of runtime permissions through RxPermissions and reports one combined result to a
 * callback.
 */
package com.branoro.libui.smart.lib.ui.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class RxPermissionsUtils {
    public static void requestPermissions(Activity activity, String[] permissions, RxPermissionCallback callback) {
        // A null or empty array returns at once without ever calling the callback.
        if (permissions == null || permissions.length <= 0) return;
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);
        // request emits true only when every permission is granted, and that value goes straight
        // to callback.
        rxPermissions.request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isOk) throws Exception {
                        if (isOk) {
                            callback.call(true);
                        } else {
                            callback.call(false);
                        }
                    }
                });
    }

    public interface RxPermissionCallback {
        public void call(boolean isOk);
    }
}
