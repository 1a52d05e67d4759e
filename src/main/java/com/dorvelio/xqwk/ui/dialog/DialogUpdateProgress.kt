/*
 * Shows download progress in a dialog that cannot be cancelled, fed by local broadcasts.
 * onCreateDialog registers ProgressReceiver for the MESSAGE_PROGRESS action, and onDestroy
 * unregisters it. Each broadcast carries a DownloadBean whose error flag, progress and file sizes
 * set the bar and the status text. Tapping the text after a failure starts DownloadService again.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.DownloadBean
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.util.StringUtils

class DialogUpdateProgress : DialogFragment() {
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private var titleText: String? = null
    private var subtitleText: String? = null
    private lateinit var broadcastManager: LocalBroadcastManager
    private val receiver = ProgressReceiver()

    /**
     * Reads the DownloadBean stored under the "download" extra. A broadcast with the matching
     * action but without that extra throws at bean!!.
     */
    private inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(MESSAGE_PROGRESS)) {
                val bean = intent!!.getParcelableExtra<DownloadBean>("download")
                // An isError of 1 takes precedence over progress. Otherwise a progress of 100
                // shows the success text. Any other value, say 40, moves the bar to 40 and shows
                // current/total sizes formatted by StringUtils.getDataSize.
                if (bean!!.isError == 1)
                    progressText.setText("下载失败,请点击重试")
                else {
                    progressBar.progress = bean!!.progress
                    if (bean!!.progress == 100) {
                        progressText.setText("下载成功,请安装程序")
                    } else {
                        progressText.setText(
                            StringUtils.getDataSize(bean!!.currentFileSize) + "/" + StringUtils.getDataSize(
                                bean!!.totalFileSize
                            )
                        )
                    }
                }
            }
        }
    }

    override  fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.DialogShowStyle)
        val content = activity!!.layoutInflater.inflate(R.layout.dialog_progress, null)

        progressBar = content.findViewById(R.id.progress_update)
        progressText = content.findViewById(R.id.tv_progress_update)

        dialog!!.setContentView(content)
        broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        broadcastManager!!.registerReceiver(receiver, IntentFilter(MESSAGE_PROGRESS))
        val window = dialog!!.window
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        //设置点击事件，重试
        progressText!!.setOnClickListener {
            // Retry is detected by comparing the displayed text with the failure message set in
            // onReceive, so both strings must stay identical.
            if (progressText!!.text.toString() == "下载失败,请点击重试") {
                val intent = Intent(
                    activity,
                    DownloadService::class.java
                )
                activity!!.startService(intent)
            }
        }
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        })

        return dialog
    }

    override  fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onCreateDialog, so no more progress broadcasts reach
        // these views.
        broadcastManager!!.unregisterReceiver(receiver)
    }

    companion object {

        /**
         * The IntentFilter and the receiver's action check both use this value, so a broadcast
         * must carry this same action to reach the dialog.
         */
        var MESSAGE_PROGRESS = "message_progress"
    }

}
