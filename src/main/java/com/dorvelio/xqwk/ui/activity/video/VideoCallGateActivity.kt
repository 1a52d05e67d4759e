/*
 * Shows an active call with a door device held by LinphoneService. The remote address fills the
 * title, the TextureView becomes the native video window, and a 59-second countdown ends the call
 * when it reaches zero. Button taps hang up, send an open-door request through OpenDoorPersenter,
 * switch between the video panel and the voice layout, or toggle the speakerphone. Results of the
 * request come back through the OpenDoorView.View callbacks. The hang-up button, the timeout and a
 * Released call-state event each finish the screen, and onDestroy then hangs up, detaches the
 * video window, stops the countdown and detaches the presenter.
 */
package com.dorvelio.xqwk.ui.activity.video

import android.Manifest
import android.annotation.SuppressLint
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.safemanager.content.EvenCallStatueMessage
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.OpenDoorPersenter
import com.dorvelio.xqwk.mvp.vieww.OpenDoorView
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.linphone.core.Address
import org.linphone.core.Call

class VideoCallGateActivity : BaseActivity(), OpenDoorView.View {
    private val tag = "VideoCallGateActivity"


    var videoSurface: SurfaceView? = null
    var connected = false
    /**
     * Kept so onDestroy can dispose the one-second ticker; an Rx interval keeps emitting until it
     * is disposed.
     */
    var countdownSubscription: Disposable? = null
    /**
     * Captured once in onCreate; its username fills the location, uid and SIP fields of every
     * open-door request.
     */
    var address: Address? = null
    private var audiomanager: AudioManager? = null

    /**
     * The presenter is built on first access, which is the attachView call in onCreate.
     */
    private val openDoorPresenterLazy = lazy { OpenDoorPersenter() }
    private val openDoorPresenter by openDoorPresenterLazy

    /**
     * Stored under the ibeacon_uuid key and sent as my_uuid with each open-door request.
     */
    private var uuids: String by Preference("ibeacon_uuid", "")

    /**
     * True while the top video panel is shown; the switch button flips it together with the
     * matching visibility changes.
     */
    var voiceMode = true
    /**
     * Cleared in onCreate when getMcall() returns false; after that the switch button only shows a
     * toast and never changes the layout.
     */
    private var videoEnable = true

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call_out)

        LinphoneService.instance?.lilin_jie()

        //按钮点击事件
        findViewById<ImageView>(R.id.img_call_room_handup).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_swithch_look).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_swithch_loud).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_open).setOnClickListener(clickListener)

        openDoorPresenter.attachView(this)

        address = LinphoneService.lc?.currentCall?.remoteAddress
        //拨打电话所开设备的名字
        findViewById<TextView>(R.id.tv_call_out).text = address?.displayName

        audiomanager = getSystemService(AUDIO_SERVICE) as AudioManager?

        val rxPermissions: RxPermissions = RxPermissions(this)
        // The result arrives asynchronously and is true only when all three permissions are
        // granted; any refusal makes OpenSetting prompt the user to enable them in settings.
        rxPermissions.request(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (!it) {
                OpenSetting(this@VideoCallGateActivity, "是否去设置中打开权限（不开权限无法通话）？")
            }
        }

        // onResume binds the same view again, so on the first start it is bound twice and after
        // returning from the background the video window is attached once more.
        LinphoneService.lc?.setNativeVideoWindowId(findViewById<TextureView>(R.id.id_video_render))
        // The speakerphone starts on, so the first tap on the loudspeaker button turns it off.
        audiomanager?.isSpeakerphoneOn = true

        // countdown
        countdown()

        //去电界面，不显示视频通话
        if (LinphoneService.instance != null) {
            // A call whose getMcall() is false gets the voice layout up front with both flags
            // false, so the switch button later refuses to toggle.
            if (LinphoneService.instance!!.getMcall() == false) {
                findViewById<RelativeLayout>(R.id.line_video_top).visibility = View.GONE
                findViewById<TextView>(R.id.tv_time_bttom).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_video_call).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_swithch_look).setImageResource(R.mipmap.ic_video_jie_03)
                findViewById<TextView>(R.id.tv_switch_look).text = "切换视频通话"
                voiceMode = false
                videoEnable = false
            }
        }

        //用于测试 音量问题
        Log.e(tag, "LinphoneService.lc?.currentCall?.params?.videoEnabled() == ${LinphoneService.instance?.getMcall()}")
        // Diagnostic output only: it logs the call's gains and the system and music stream levels,
        // and nothing reads these values.
        Log.e(tag, "speakerVolumeGain：" + LinphoneService.lc?.currentCall?.speakerVolumeGain.toString()
                        + "microphoneVolumeGain：" + LinphoneService.lc?.currentCall?.microphoneVolumeGain.toString()
                        + "STREAM_SYSTEM：" + audiomanager?.getStreamVolume(AudioManager.STREAM_SYSTEM)
                        + "\n"
                        + "STREAM_SYSTEM:Max：" + audiomanager?.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                        + "\n"
                        + "STREAM_MUSIC：" + audiomanager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        + "\n"
                        + "STREAM_MUSIC:Max：" + audiomanager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        + "\n"
                        +"MODE_IN_COMMUNICATION:"+audiomanager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
    }

    override fun onDestroy() {
        super.onDestroy()
        LinphoneService.instance?.hangUp()
        // The native window is cleared after hang-up so the core stops rendering into this
        // activity's TextureView.
        LinphoneService.lc!!.setNativeVideoWindowId(null)
        countdownSubscription?.dispose()

        openDoorPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        LinphoneService.lc?.setNativeVideoWindowId(findViewById<TextureView>(R.id.id_video_render))
    }

   /**
    * One listener serves all four buttons and dispatches on the view id, so a new button needs
    * both a setOnClickListener call in onCreate and a branch here.
    */
   val clickListener=object : View.OnClickListener{
        override fun onClick(p0: View?) {
            when (p0?.id) {
                R.id.img_call_room_handup -> {
                    LinphoneService.instance?.hangUp()

                    finish()
                }

                //开门
                R.id.img_open -> {
                    // The request body has type "4" and repeats the remote SIP username into three
                    // fields. location_id and uid fall back to an empty string when the username
                    // is null. open_door_sip uses toString() and so receives the text "null" in
                    // that case.
                    val params = HashMap<String, String>()
                    params["my_uuid"] = uuids
                    params["open_door_type"] = "4"
                    params["location_id"] = address?.username ?: ""
                    params["uid"] = address?.username ?: ""
                    params["open_door_sip"] = address?.username.toString()

                    openDoorPresenter.openDoor(params)
                }

                //切换视频通话 / 语音通话
                R.id.img_swithch_look -> {
                    // return leaves onClick entirely and skips all layout changes.
                    if (!videoEnable) {
                        showToastCenter(this@VideoCallGateActivity, "该设备没有视频通话功能")
                        return
                    }

                    // In the true case the top video panel is hidden, the bottom timer and
                    // video-call icon are shown, and the label offers video. The else branch
                    // reverses each step. Only views change here, not the call itself.
                    if (voiceMode) {
                        findViewById<RelativeLayout>(R.id.line_video_top).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_time_bttom).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_video_call).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_swithch_look).setImageResource(R.mipmap.ic_video_jie_03)
                        findViewById<TextView>(R.id.tv_switch_look).text = "切换视频通话"

                        Toasts(this@VideoCallGateActivity, "视频通话")

                        voiceMode = false
                    } else {
                        findViewById<RelativeLayout>(R.id.line_video_top).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_time_bttom).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_video_call).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_swithch_look).setImageResource(R.mipmap.ic_video_jie_02_03)
                        findViewById<TextView>(R.id.tv_switch_look).text = "切换语音通话"

                        Toasts(this@VideoCallGateActivity, "语音通话")

                        voiceMode = true
                    }
                }

                //免提  打开听筒（handset ）
                R.id.img_swithch_loud -> {
                    // The current speakerphone state is read and inverted, and the label then
                    // names what the next tap will do.
                    audiomanager?.let {
                        if (audiomanager!!.isSpeakerphoneOn) {
                            audiomanager!!.isSpeakerphoneOn = false
                            Logger.e(
                                "获得扬声器的音量增益:" +
                                        LinphoneService.lc?.currentCall?.speakerVolumeGain
                            )

                            findViewById<TextView>(R.id.tv_switch_loud).text = "打开扩音"

                        } else {
                            Log.e(tag, "获得扬声器的声器静音状态:" + LinphoneService.lc?.currentCall?.speakerMuted)

                            audiomanager!!.isSpeakerphoneOn = true

                            findViewById<TextView>(R.id.tv_switch_loud).text = "打开听筒"
                        }
                    }
                }
            }
        }
    }

    fun countdown(){
        // Captured by the lambda and changed only on the main thread because of observeOn, so no
        // synchronisation is needed.
        var remaining = 59

        // interval(0, 1, SECONDS) emits at once, so 59 shows immediately and zero arrives on the
        // 60th tick, about 59 seconds in.
        countdownSubscription = Observable.interval(0,1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (remaining == 0) {
                        LinphoneService.instance?.hangUp()

                        showToastCenter(this@VideoCallGateActivity, "通话超时")
                        finish()
                    }
                    // Single digits get a leading zero: remaining 7 shows "00:07", while remaining
                    // 42 shows "00:42".
                    if (remaining < 10) {
                        findViewById<TextView>(R.id.tv_time_top).text = "通话时限 00:0$remaining"
                        findViewById<TextView>(R.id.tv_time_bttom).text = "通话时限 00:0$remaining"
                    } else {
                        findViewById<TextView>(R.id.tv_time_top).text = "通话时限 00:$remaining"
                        findViewById<TextView>(R.id.tv_time_bttom).text = "通话时限 00:$remaining"
                    }

                    remaining--
                }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun getDoorMessageSuccess(result: DoorMessageBean) {
    }

    /**
     * errorMessage.toString() turns a null message into the text "null" before it reaches
     * showError.
     */
    override fun getDoorMessageFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * Only a toast confirms success; the call and the countdown keep running.
     */
    override fun openDoorSuccess(result: OpenDoorSuccessBean) {
        Toasts(this, "开门成功！")
    }

    override fun openDoorFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    override fun putOpenDoorRecordSuccess(result: UserMessageSetSuccess) {
    }

    /**
     * EventBus delivers call-state changes on the main thread. Connected or StreamsRunning only
     * records connected=true the first time, Released hangs up, shows a toast and closes the
     * screen, and all other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCallStatues(message: EvenCallStatueMessage) {
        when (message.message) {
            Call.State.Connected, Call.State.StreamsRunning -> {
                if (!connected) {
                    connected = true
                }
            }

            Call.State.Released -> {
                LinphoneService.instance?.hangUp()

                showToastCenter(this, "通话结束")

                finish()
            }

            else -> {
            }
        }
    }
}
