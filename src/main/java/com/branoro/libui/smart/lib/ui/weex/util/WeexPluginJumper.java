/*
 * Sends an activity to a plugin's start page, chosen by whether the plugin's Weex entry script
 * exists on external storage. Both methods find the path through WeexPathManager, which also
 * switches its shared plugin type to the one given here. They then start the next screen and
 * finish the caller.
 */
package com.branoro.libui.smart.lib.ui.weex.util;

import android.app.Activity;

import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.H5Activity;

import java.io.File;

public class WeexPluginJumper {
    public static final String TAG = "WeexPluginJumper";

    /**
     * 跳转到首页
     */
    public static void gotoMainWeexOrPlug(Activity activity, @WeexPathManager.PluginType String pluginType) {
        if (activity == null) {
            return;
        }
        // A null sub-path makes getEntryFullPath fall back to the type's default entry script.
        File weexPath = new File(WeexPathManager.getInstance(pluginType).getEntryFullPath(null));
        LogUtils.d(TAG, "gotoMainWeex() weexPath = " + weexPath.getPath());
        boolean isFileExists = weexPath.exists();
        LogUtils.d(TAG, "gotoMainWeex() isFileExists = " + isFileExists);
        if (isFileExists) {
            WXEntryActivity.startNormal(activity, pluginType,true);
            activity.finish();
        }else {
            H5Activity.start(activity,pluginType,true);
            activity.finish();
        }
    }

    public static void gotoPluginMainPage(Activity activity, @WeexPathManager.PluginType String pluginType,String url) {
        if (activity == null) {
            return;
        }
        LogUtils.d(TAG, "gotoPluginMainPage()");
        File weexPath = new File(WeexPathManager.getInstance(pluginType).getEntryFullPath(url));
        LogUtils.d(TAG, "gotoPluginMainPage() weexPath = " + weexPath.getPath());
        boolean isFileExists = weexPath.exists();
        LogUtils.d(TAG, "gotoPluginMainPage() isFileExists = " + isFileExists);
        if (isFileExists) {
            WXEntryActivity.startCommunity(activity, pluginType, false,url);
            activity.finish();
        } else {
            ToastUtil.showToast(activity, weexPath.getPath() + " is no exists!");
        }
    }
}
