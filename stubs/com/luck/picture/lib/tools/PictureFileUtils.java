/*
 * Stand-in for PictureSelector 2.x's PictureFileUtils (JitPack only; not served in this API):
 * the picker's cache folder (copies of picked files, camera shots, crops and compressed copies)
 * and deleteCacheDirFile, which empties it.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_cache");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }
}
