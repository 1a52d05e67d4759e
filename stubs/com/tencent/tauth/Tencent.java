/*
 * Stand-in for the QQ Open SDK's Tencent entry point (com.tencent.tauth:qqopensdk, not served here).
 * Sharing to QQ is a service of the QQ app and its SDK, which this build does not have: shareToQQ
 * answers through the listener's onError (QQ not installed, or QQ sharing not available), and the
 * result hooks find nothing to handle.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final UiError error = installed
                ? new UiError(-1, "QQ分享暂不可用", "QQ Open SDK stand-in")
                : new UiError(-6, "未安装QQ", "QQ not installed");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
