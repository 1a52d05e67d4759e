/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.utils;

import android.os.Build;

public class WXSoInstallMgrSdk {

    /** Whether the device reports an ABI the renderer supports (ARM or x86). */
    public static boolean isCPUSupport() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return true;
            }
        }
        return false;
    }
}
