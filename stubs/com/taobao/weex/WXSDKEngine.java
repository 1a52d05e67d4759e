/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of modules and components, and the navigator's handler. */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static volatile IActivityNavBarSetter sActivityNavBarSetter;
    private static volatile boolean sInitialized;

    /**
     * Only sets the flag and ignores the application, whereas the Weex SDK also starts its
     * JavaScript framework here.
     */
    public static void initialize(Application application) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Only stores the class for getModule to create later; no JavaScript side is told of the
     * module.
     */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        if (type == null || clazz == null) {
            return false;
        }
        sComponents.put(type, clazz);
        return true;
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sActivityNavBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sActivityNavBarSetter;
    }
}
