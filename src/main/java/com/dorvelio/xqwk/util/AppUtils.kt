/*
 * Returns the app's launcher icon as a Bitmap: a BitmapDrawable hands back its own bitmap, and any
 * other drawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

object AppUtils {

    /** The app's launcher icon as a bitmap. */
    @JvmStatic
    fun getBitmap(context: Context): Bitmap {
        val drawable = context.packageManager.getApplicationIcon(context.applicationInfo)
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A drawable that reports no positive intrinsic size is drawn at 96 by 96 instead.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }
}
