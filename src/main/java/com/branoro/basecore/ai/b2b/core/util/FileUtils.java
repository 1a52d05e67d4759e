/*
 * Builds file paths under a fixed folder on external storage and deletes folder trees.
 * getLastestApkPath creates the apk folder if it is missing, then returns a path inside it.
 * deleteDirectory works depth first, deleting files before their folders. It returns true only if
 * every delete succeeded, and false for a null or missing folder.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件目录工具: 应用根目录、升级包路径、递归删除
 */
public class FileUtils {

    /** 应用在外部存储上的根目录(插件、升级包都在其下) */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "MSmartHome" + File.separator;

    /** 升级包目录 */
    public static final String APK_DIR = ROOT_DIR + "apk" + File.separator;

    /**
     * 升级包在本地保存的路径,目录不存在时先创建
     */
    public static String getLastestApkPath(String apkName) {
        File dir = new File(APK_DIR);
        if (!dir.exists()) {
            // The mkdirs result is not checked; the path is returned whether or not the folder now
            // exists.
            dir.mkdirs();
        }
        return APK_DIR + apkName;
    }

    /**
     * 删除目录下的所有文件,deleteSelf 为 true 时连目录本身一起删除
     */
    public static boolean deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        boolean result = true;
        // listFiles gives null when dir is a plain file or cannot be read. In that case the loop
        // is skipped, and with deleteSelf the file itself is still deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are always deleted along with their contents, so only the top
                    // folder can be kept. The &= lets the walk continue after a failure while
                    // leaving result false.
                    result &= deleteDirectory(file, true);
                } else {
                    result &= file.delete();
                }
            }
        }
        if (deleteSelf) {
            result &= dir.delete();
        }
        return result;
    }
}
