/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    /** Reads an asset as UTF-8 text; null when it cannot be read. */
    public static String loadAsset(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }
        try {
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads a file when one exists at the path, else the asset of that name. */
    public static String loadFileOrAsset(String path, Context context) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                return readStream(new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
        return loadAsset(path, context);
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
