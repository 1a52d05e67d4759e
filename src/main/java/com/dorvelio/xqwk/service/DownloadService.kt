/*
 * Runs one APK download at a time, then hands the file to the package installer. onStartCommand
 * starts download unless one is still live. download builds its own OkHttp client, whose network
 * interceptor wraps the response body to report bytes read. Progress goes out as local broadcasts
 * only when the whole percentage changes. On success install opens the installer and stops the
 * service. On failure an error bean is broadcast and the service stops. The URL comes from the
 * static set by setApkUrl, so that call must happen before the service is started.
 */
package com.dorvelio.xqwk.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import com.dorvelio.xqwk.bean.DownloadBean
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.network.download.DownloadProgressListener
import com.dorvelio.xqwk.network.download.DownloadProgressResponseBody
import com.dorvelio.xqwk.ui.dialog.DialogUpdateProgress
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Downloads the new APK (setApkUrl first), reports progress to DialogUpdateProgress by local
 * broadcast (MESSAGE_PROGRESS, extra "download" = DownloadBean) and then opens the installer.
 */
class DownloadService : Service() {

    /**
     * Holds the running download so a second start request does not begin another and onDestroy
     * can cancel it.
     */
    private var disposable: Disposable? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start while the download is live is ignored; a new one begins only when none
        // exists or the last was disposed.
        if (disposable == null || disposable!!.isDisposed) download()
        // If the system kills the process, the service is not recreated, so an interrupted
        // download does not resume by itself.
        return START_NOT_STICKY
    }

    private fun send(bean: DownloadBean) {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent(DialogUpdateProgress.MESSAGE_PROGRESS).putExtra("download", bean))
    }

    private fun download() {
        // getExternalFilesDir returns null when external storage is unavailable, so the file then
        // goes to internal storage. An existing update.apk is overwritten.
        val file = File(getExternalFilesDir(null) ?: filesDir, "update.apk")
        val listener = object : DownloadProgressListener {
            // Starting at -1 makes sure the first report, even 0%, is always broadcast.
            var last = -1
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                // Multiplies before dividing, in Long. For example, 512000 of 2048000 bytes gives
                // 51200000 / 2048000 = 25. An unknown length (0 or negative) always reports 0.
                val progress = if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else 0
                // Broadcasting only on a change caps the messages at about 101 for a known length.
                if (progress != last) {
                    last = progress
                    send(DownloadBean().apply {
                        this.progress = progress
                        currentFileSize = bytesRead
                        totalFileSize = contentLength
                    })
                }
            }
        }
        // A network interceptor sees the real response, so the wrapped body counts bytes as the
        // download streams them.
        val client = OkHttpClient.Builder()
                .addNetworkInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    response.newBuilder().body(DownloadProgressResponseBody(response.body()!!, listener)).build()
                }
                .build()
        // Retrofit cannot be built without a base URL; this client has no logging or timeout
        // settings of its own.
        val service = Retrofit.Builder().baseUrl(Constant.BASE_URL).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(com.dorvelio.xqwk.retrofit.DownloadService::class.java)
        // apkUrl is empty until setApkUrl has been called.
        disposable = service.download(apkUrl)
                .subscribeOn(Schedulers.io())
                .map { body ->
                    body.byteStream().use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                    file
                }
                .subscribe({ install(it) }, {
                    // isError = 1 tells the progress dialog that the download failed.
                    send(DownloadBean().apply { isError = 1 })
                    stopSelf()
                })
    }

    private fun install(file: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the service cancels a download that is still in progress.
        disposable?.dispose()
    }

    companion object {
        /**
         * Static, so it outlives any single service instance and keeps the last URL until the
         * process ends.
         */
        private var apkUrl = ""

        fun setApkUrl(url: String) {
            apkUrl = url
        }
    }
}
