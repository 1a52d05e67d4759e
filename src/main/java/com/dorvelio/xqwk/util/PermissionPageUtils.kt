/*
 * Opens the system settings page for this app, where its permissions can be changed.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionPageUtils {

    /** Opens this app's permission page in the system settings. */
    @JvmStatic
    fun start(context: Context, newTask: Boolean) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI selects this app's page; without it the settings screen has no app to
        // show.
        intent.data = Uri.fromParts("package", context.packageName, null)
        // Needed when context is not an Activity, such as the application context.
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
