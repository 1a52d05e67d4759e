/*
 * Tests the forced-update path. A releases row with mustUpdate 1 makes home show the update
 * dialog, and accepting it opens a progress dialog and asks for DownloadService. The test starts
 * that service itself with Robolectric, because started services do not run on their own here. One
 * test serves the file from the store and checks the installer intent and the saved bytes. The
 * other points at a host under the reserved .invalid domain and checks that tapping the failure
 * text asks for the download again.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.content.Intent
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.ui.activity.setting.AcctSupport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Downloading a forced update (app.md §2 job 21): the stand-in serves a small file as the APK. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class UpdateDownloadTest {

    /**
     * 200 KiB of bytes cycling from 0 to 250, so a truncated or reordered download fails
     * assertArrayEquals.
     */
    private val apk = ByteArray(200 * 1024) { (it % 251).toByte() }

    @Before
    fun setUp() = StartSupport.reset()

    /** Publishes a forced release at [appUrl], accepts it on home and returns the progress text. */
    private fun acceptUpdate(appUrl: String): TextView {
        StartSupport.backend.store.insert("releases", mapOf<String, Any>("appid" to "com.dorvelio.xqwk", "version" to "9.0",
                "mustUpdate" to 1, "appUrl" to appUrl, "updateInfo" to "修复若干问题"))
        val home = AcctSupport.loginToHome()
        StartSupport.waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.btn_dialog_update_yes) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_dialog_update_yes).performClick()
        // Runs the main looper's pending tasks, so the progress dialog fragment is added before it
        // is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return home.fragmentManager.findFragmentByTag("updatemessageprogress").let {
            (it as android.app.DialogFragment).dialog.findViewById(R.id.tv_progress_update)
        }
    }

    /** The next start of DownloadService the app asked for (the call service is started too). */
    private fun downloadStart(): Intent {
        // Each nextStartedService call takes one intent off the queue in start order. Services
        // started before the download, such as the call service, are passed over.
        var intent: Intent
        do {
            intent = shadowOf(StartSupport.app).nextStartedService
        } while (intent.component!!.className != DownloadService::class.java.name)
        return intent
    }

    /** Starts the download the app asked for, as the system does. */
    private fun runDownloadService() {
        // startCommand(0, 1) passes flags 0 and start id 1, running the download with the very
        // intent the app built.
        Robolectric.buildService(DownloadService::class.java, downloadStart()).create().startCommand(0, 1)
    }

    @Test
    fun downloadsTheApkAndOpensTheInstaller() {
        val path = StartSupport.backend.store.saveFile("xqwk-9.0.apk", apk, "application/vnd.android.package-archive")
        val progress = acceptUpdate(StartSupport.backend.baseUrl() + path)
        runDownloadService()
        // The progress text changing to the success message is the signal that the download
        // finished.
        StartSupport.waitFor("the download") { progress.text == "下载成功,请安装程序" }
        val install = StartSupport.nextStarted()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is expected as update.apk in the app's external files directory, with exactly
        // the bytes the store served.
        val file = File(StartSupport.app.getExternalFilesDir(null), "update.apk")
        assertArrayEquals(apk, file.readBytes())
    }

    @Test
    fun aFailedDownloadOffersARetry() {
        val progress = acceptUpdate("http://download.invalid/xqwk-9.0.apk")
        runDownloadService()
        StartSupport.waitFor("the failure") { progress.text == "下载失败,请点击重试" }
        // Tapping the failure text must ask for DownloadService again; downloadStart finding that
        // intent is the check.
        progress.performClick()
        downloadStart()
    }
}
