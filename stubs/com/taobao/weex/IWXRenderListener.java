/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
