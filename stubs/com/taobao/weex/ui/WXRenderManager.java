/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the live (not destroyed) instances. */
public class WXRenderManager {

    private final List<WXSDKInstance> mInstances = new CopyOnWriteArrayList<>();

    public void registerInstance(WXSDKInstance instance) {
        mInstances.add(instance);
    }

    public void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance);
    }

    public List<WXSDKInstance> getAllInstances() {
        return new ArrayList<>(mInstances);
    }
}
