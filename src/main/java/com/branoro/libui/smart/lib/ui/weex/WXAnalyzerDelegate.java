/*
 * Logs a Weex page's lifecycle through WXLogUtils: onCreate stamps the render start time, and
 * onWeexRenderSuccess logs the bundle URL with the milliseconds since then, so onCreate must run
 * first for that figure to hold. Errors are logged; the other hooks do nothing.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Weex 页面调试分析的挂接点: 记录页面生命周期、渲染结果与异常。不包装页面视图(返回 null 时使用原视图)
 */
public class WXAnalyzerDelegate {

    private static final String TAG = "WXAnalyzer";

    private final Activity mActivity;
    private long mRenderStart;

    public WXAnalyzerDelegate(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mRenderStart = System.currentTimeMillis();
        WXLogUtils.d(TAG, "onCreate " + mActivity.getClass().getSimpleName());
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        WXLogUtils.d(TAG, "onDestroy " + mActivity.getClass().getSimpleName());
    }

    public View onWeexViewCreated(WXSDKInstance instance, View view) {
        return null;
    }

    public void onWeexRenderSuccess(WXSDKInstance instance) {
        // E.g. created at 1000 ms and rendered at 1350 ms logs 350ms.
        WXLogUtils.d(TAG, "render success " + instance.getBundleUrl() + " in " + (System.currentTimeMillis() - mRenderStart) + "ms");
    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
        WXLogUtils.e(TAG, "render error " + errCode + ": " + msg);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false so the key event is never reported as consumed.
        return false;
    }
}
