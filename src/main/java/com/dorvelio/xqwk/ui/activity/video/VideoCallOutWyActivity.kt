package com.dorvelio.xqwk.ui.activity.video

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.safemanager.content.EvenCallStatueMessage
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.util.showToastCenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.linphone.core.Call

/**
 * A call to the property centre (extras "callout", "callNumber" = the village's SIP number) on
 * the SIP domain of the default account; hanging up or the far end ending closes it.
 */
class VideoCallOutWyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call_in)
        val number = intent.getStringExtra("callNumber") ?: ""
        findViewById<TextView>(R.id.tv_call_in_name).text = number
        findViewById<TextView>(R.id.tv_call_in_state).text = getString(R.string.start_call_out_state)
        findViewById<ImageView>(R.id.img_call_in_answer).visibility = android.view.View.GONE
        findViewById<ImageView>(R.id.img_call_in_decline).setOnClickListener {
            LinphoneService.getInstance()?.hangUp()
            finish()
        }
        val service = LinphoneService.getInstance()
        if (!intent.getBooleanExtra("callout", false) || number.isEmpty() || service == null) {
            showToastCenter(this, getString(R.string.start_call_out_failed))
            finish()
            return
        }
        val domain = LinphoneService.lc?.defaultProxyConfig?.domain ?: SIP_DOMAIN
        service.lilin_call(number, domain, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallState(message: EvenCallStatueMessage) {
        when (message.message) {
            Call.State.Connected, Call.State.StreamsRunning ->
                findViewById<TextView>(R.id.tv_call_in_state).text = getString(R.string.start_call_connected)
            Call.State.End, Call.State.Released, Call.State.Error -> finish()
            else -> {
            }
        }
    }

    companion object {
        const val SIP_DOMAIN = "voip.example"
    }
}
