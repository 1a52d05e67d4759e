/*
 * Measures and deletes the internal cache folder, and the external cache folder only while
 * external storage reports MEDIA_MOUNTED. Both operations walk folders recursively, depth first.
 * The byte total is formatted in steps of 1024.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * Size and removal of the app's caches (internal and external cache folders).
 */
object DataCleanManager {

    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * Children are deleted before their folder, because a directory can only be removed once it is
     * empty; the first failure returns false and leaves the remaining entries in place, and the
     * cache folder itself is removed last.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir == null) return false
        if (dir.isDirectory) {
            dir.list()?.forEach { if (!deleteDir(File(dir, it))) return false }
        }
        return dir.delete()
    }

    private fun getFolderSize(file: File?): Long {
        // A missing folder counts as 0, and so does a folder whose listFiles returns null.
        if (file == null || !file.exists()) return 0
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    /** Sizes below 1 KB read "0K" (SettingActivity checks for that text). */
    private fun getFormatSize(size: Double): String {
        // Example: 500 bytes gives "0K"; 1536 bytes is 1.5 KB and gives "1.50KB"; 3145728 bytes
        // gives "3.00MB"; values are rounded half up to two decimals.
        val kiloByte = size / 1024
        if (kiloByte < 1) return "0K"
        val megaByte = kiloByte / 1024
        if (megaByte < 1) return BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) return BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) return BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
