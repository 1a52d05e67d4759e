package com.dorvelio.xqwk.ui.activity.video

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.safemanager.content.EvenCallStatueMessage
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.service.LinphoneService
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.linphone.core.Call

/**
 * An incoming door-station call (extra "callInName"): answering opens the call screen
 * (VideoCallGateActivity answers there), declining ends the call. The screen closes when the
 * caller gives up.
 */
class VideoCallInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_call_in)
        findViewById<TextView>(R.id.tv_call_in_name).text = intent.getStringExtra("callInName") ?: ""
        findViewById<TextView>(R.id.tv_call_in_state).text = getString(R.string.start_call_in_state)
        findViewById<ImageView>(R.id.img_call_in_answer).setOnClickListener {
            startActivity(Intent(this, VideoCallGateActivity::class.java))
            finish()
        }
        findViewById<ImageView>(R.id.img_call_in_decline).setOnClickListener {
            LinphoneService.getInstance()?.decline()
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallState(message: EvenCallStatueMessage) {
        if (message.message == Call.State.End || message.message == Call.State.Released || message.message == Call.State.Error) {
            finish()
        }
    }
}
