package com.dorvelio.xqwk.service

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Copies Linphone's configuration files out of the app's raw resources.
 */
object LinphoneMiniUtils {

    /** Copies the raw resource to [target] (a full path) unless that file exists. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyIfNotExist(context: Context, resourceId: Int, target: String) {
        val file = File(target)
        if (!file.exists()) copyFromPackage(context, resourceId, file.name)
    }

    /** Copies the raw resource to [fileName] in the app's files folder, replacing it. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFromPackage(context: Context, resourceId: Int, fileName: String) {
        val out = FileOutputStream(File(context.filesDir, fileName))
        context.resources.openRawResource(resourceId).use { input -> out.use { input.copyTo(it) } }
    }
}
