/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex;

import android.content.Context;

public class WXEnvironment {

    public static String getFilesDir(Context context) {
        if (context == null) {
            return "";
        }
        return context.getFilesDir().getPath();
    }
}
