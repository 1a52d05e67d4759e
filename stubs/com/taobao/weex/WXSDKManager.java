/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();
    private final WXRenderManager mRenderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }
}
