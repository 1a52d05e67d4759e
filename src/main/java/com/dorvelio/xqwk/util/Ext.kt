package com.dorvelio.xqwk.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/*
 * Helpers shared by the whole app (Java facade: ExtKt).
 */

/** A short toast in the middle of the screen; a null message shows nothing. */
fun showToastCenter(context: Context, msg: String?) {
    if (msg == null) return
    val toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

@JvmName("showToastCenterOn")
fun Context.showToastCenter(msg: String?) = showToastCenter(this, msg)

fun showToastCenter(fragment: Fragment, msg: String?) {
    fragment.activity?.let { showToastCenter(it, msg) }
}

@JvmName("showToastCenterOnFragment")
fun Fragment.showToastCenter(msg: String?) = showToastCenter(this, msg)

/** A short toast at the default place. */
fun Toasts(context: Context, msg: String) {
    Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("ToastsOn")
fun Context.Toasts(msg: String) = Toasts(this, msg)

fun toast(context: Context, msg: String) {
    Toast.makeText(context.applicationContext, msg, Toast.LENGTH_LONG).show()
}

/** Asks [msg]; on yes opens this app's page of the system settings (to grant a permission). */
fun OpenSetting(context: Context, msg: String) {
    AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage(msg)
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("去设置") { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context.packageName, null)
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            .show()
}

@JvmName("OpenSettingOn")
fun Context.OpenSetting(msg: String) = OpenSetting(this, msg)

/** Calls [listener] for clicks on every view given. */
fun setOnClickListener(listener: View.OnClickListener, vararg views: View) {
    for (view in views) view.setOnClickListener(listener)
}

@JvmName("setOnClickListenerOf")
fun View.OnClickListener.setOnClickListener(vararg views: View) = setOnClickListener(this, *views)

/** Whether a network is connected. */
fun isConnected(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = cm.activeNetworkInfo
    return info != null && info.isConnected
}

/** Whether the activity [className] is the one on top of this app's task. */
fun isForeground(context: Context, className: String): Boolean {
    if (className.isEmpty()) return false
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    @Suppress("DEPRECATION")
    val tasks = am.getRunningTasks(1)
    if (tasks != null && tasks.isNotEmpty()) {
        val top = tasks[0].topActivity
        if (top != null && className == top.className) return true
    }
    return false
}

/** The app's versionName ("" if it cannot be read). */
fun getVerName(context: Context): String {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

/** Maker and model of the phone, e.g. "Google Pixel 3". */
fun getDeviceName(context: Context?): String? {
    val manufacturer = Build.MANUFACTURER ?: ""
    val model = Build.MODEL ?: ""
    return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
}

/** An id for this device made from its build fields (the same on every run, no permission needed). */
fun getUniquePsuedoID(): String {
    val devIdShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
            Build.MANUFACTURER.length % 10 + Build.PRODUCT.length % 10
    val serial = Build.FINGERPRINT ?: "serial"
    return UUID(devIdShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
}

val uniquePsuedoID: String
    @JvmName("uniquePsuedoIDValue") get() = getUniquePsuedoID()

/** Whether the GPS or network location provider is on. */
fun isGPSOPen(context: Context): Boolean {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

/** Opens the system's location settings. */
fun openGPS(context: Context) {
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun isAppliedPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** What [view] shows, drawn into a bitmap (null for a view not laid out yet). */
fun getCacheBitmapFromView(view: View): Bitmap? {
    if (view.width <= 0 || view.height <= 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

@JvmName("cacheBitmapOf")
fun View.getCacheBitmapFromView(): Bitmap? = getCacheBitmapFromView(this)

/** Saves [bmp] as a JPEG in the app's pictures folder and returns the file's path. */
fun saveBitmap(context: Context?, bmp: Bitmap): String? {
    val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(Environment.getExternalStorageDirectory(), "Xqwk/share")
    return writeBitmap(dir, bmp)
}

fun saveBitmap(bmp: Bitmap): String? = writeBitmap(File(Environment.getExternalStorageDirectory(), "Xqwk/share"), bmp)

private fun writeBitmap(dir: File, bmp: Bitmap): String? {
    return try {
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "share_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        file.absolutePath
    } catch (e: Exception) {
        null
    }
}

/** PNG bytes of [bmp] (WeChat thumbnails); recycles it when asked. */
fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) bmp.recycle()
    return output.toByteArray()
}

@JvmName("bytesOf")
fun Bitmap.bmpToByteArray(needRecycle: Boolean): ByteArray = bmpToByteArray(this, needRecycle)

/** A unique transaction id for a WeChat request of [type]. */
fun buildTransaction(type: String?): String =
        if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()

/**
 * Turns a picker's date text ("2019年05月20日 14:30" or "2019-05-20 14:30") into the server's
 * "yyyy-MM-dd HH:mm:ss" form.
 */
fun replaceTime(s: String): String {
    val text = s.replace("年", "-").replace("月", "-").replace("日", "").trim()
    for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
        try {
            val parser = SimpleDateFormat(pattern, Locale.CHINA)
            parser.isLenient = false
            val date = parser.parse(text) ?: continue
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
        } catch (e: Exception) {
        }
    }
    return text
}

/** The folder compressed images go to. */
fun getPath(): String {
    val path = Environment.getExternalStorageDirectory().toString() + "/Xqwk/image/"
    val file = File(path)
    return if (file.mkdirs() || file.isDirectory) path else Environment.getExternalStorageDirectory().toString()
}

val path: String
    @JvmName("pathValue") get() = getPath()
