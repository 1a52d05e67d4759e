/*
 * Shows a live camera stream in an EZUIKit player and adds controls for stream quality, pan and
 * tilt, snapshots and pause or play. The screen also relayouts as the device rotates. onCreate
 * reads the device serial, channel and app key from the launching intent and builds the stream
 * address. It creates a Retrofit client for the control and snapshot requests, then calls
 * preparePlay, which hands the key, token, callback and address to the SDK. Once the player
 * reports onPrepared, playback starts. The control and snapshot requests all fill one shared
 * requestParams map with the token read from the monitor_token preference. updateSurfaceLayout
 * dereferences orientationDetector with !!, so the detector must exist before any layout pass.
 */
package com.dorvelio.xqwk.ui.activity.monitor

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ezvizuikit.open.EZUIError
import com.ezvizuikit.open.EZUIKit
import com.ezvizuikit.open.EZUIPlayer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.bean.MonitorCatchBean
import com.dorvelio.xqwk.bean.MonitorDetailGetTokenBean
import com.dorvelio.xqwk.bean.SuccessDeviceBean
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialog
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.WindowSizeChangeNotifier
import com.dorvelio.xqwk.util.dlround.Interface.OnMenuLongClickListener
import com.dorvelio.xqwk.util.saveBitmap
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_monitor_detail.*

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The activity is its own player callback, window-size listener and click handler for the capture,
 * pause and video buttons, so all of these events arrive here.
 */
class MonitorDetailActivity : BaseActivity(), EZUIPlayer.EZUIPlayerCallBack, WindowSizeChangeNotifier.OnWindowSizeChangedListener, View.OnClickListener {

    /**
     * No handling is attached here; playback is started from onPrepared and paused or resumed from
     * the lifecycle methods and the pause button.
     */
    override fun onPlayFinish() {
    }
    override fun onVideoSizeChange(p0: Int, p1: Int) {
    }
    override fun onPlaySuccess() {
    }


    var player: EZUIPlayer? = null
    /**
     * Set in onPause when playback should come back, and consumed (reset to false) by onResume
     * before restarting the player.
     */
    var resumeOnResume = false//界面停止时播放标记
    /**
     * Toggled only by the pause button; it decides both the button's label and icon and whether
     * the next press starts or stops playback.
     */
    var isPaused = false//本地暂停一次后播放标记
    /**
     * Assigned in onCreate before any move or capture request can be sent; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var monitorApi: MonitorDetailGetTokenBean
    var orientationDetector: MyOrientationDetector? = null
    var appKey: String? = ""
    /**
     * One map is reused by every request; each call overwrites only the keys it puts, so entries
     * written by an earlier request stay in the map for later ones.
     */
    var requestParams: HashMap<String, String> = HashMap()
    var picUrl: String = ""
    /**
     * Cleared once a snapshot has been shown and set back by a 4-second timer; catchPic refuses to
     * send a request while it is false.
     */
    var captureReady: Boolean = true

    /**
     * Read through the Preference delegate under key monitor_token, defaulting to an empty string,
     * each time the property is accessed.
     */
    private var accesstoken: String by Preference("monitor_token", "")

    /**
     * Holds the direction code of the last started move so the stop request (menu index -2) sends
     * the same code.
     */
    var lastDirection: String = ""
    var playUrl = ""
    var deviceSerial = ""
    var channelNo = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//设置此界面保持常亮状态
        setContentView(R.layout.activity_monitor_detail)
        img_monitor_detail_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        //========================================视频播放和检测横竖屏

        orientationDetector = MyOrientationDetector(this)
        // The launching intent must supply deviceSerial and channelNo; a missing extra yields
        // null, which cannot be stored in these non-null String fields.
        deviceSerial = intent.getStringExtra("deviceSerial")
        channelNo = intent.getStringExtra("channelNo")
        appKey = intent.getStringExtra("appkey")
        // Standard-quality live address; the HD choice below differs only by inserting .hd before
        // .live.
        playUrl = "ezopen://open.ys7.com/$deviceSerial/$channelNo.live"

        player = findViewById(R.id.player_ui)//初始化playUI
        player?.setLoadingView(createLoadingView())
        // Gson parses the responses and the RxJava2 adapter lets the MonitorDetailGetTokenBean
        // interface return reactive streams that are subscribed below.
        monitorApi = Retrofit.Builder()
                .baseUrl(Constant.YS7_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(MonitorDetailGetTokenBean::class.java)
        //==============初始化API，定义请求方法
        preparePlay()
        // Needs orientationDetector, which is created above, because updateSurfaceLayout
        // dereferences it with !!.
        updateSurfaceLayout()
        // Checked before the listener is attached, so this initial selection does not fire setUrl
        // a second time; it matches the standard address built above.
        radio_bq.isChecked = true
        radiogroup_monitor.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                // Each quality switch rebuilds playUrl and passes it to the player; checking an
                // already selected button does not fire this listener.
                when (p1) {
                    R.id.radio_hd -> {
                        playUrl = "ezopen://open.ys7.com/$deviceSerial/$channelNo.hd.live"
                        player?.setUrl(playUrl)
                    }
                    R.id.radio_bq -> {
                        playUrl = "ezopen://open.ys7.com/$deviceSerial/$channelNo.live"
                        player?.setUrl(playUrl)
                    }
                }
            }
        })

        // The menu index maps to direction codes as 0→"0", 2→"1", 3→"2", 1→"3"; for example a long
        // press on index 3 with press 0 sends "2" and records it in lastDirection.
        dl_rmv.setOnMenuLongClickListener(object : OnMenuLongClickListener {
            override fun OnMenuLongClick(index: Int, press: Int) {
                //index 为 -2 时停止转动，其余方向在 press 为 0 时开始转动
                when (index) {
                    -2 -> {
                        // Stops whatever direction was last started, since this event carries no
                        // direction of its own.
                        stopDeviceMove(lastDirection)
                    }
                    0 -> {
                        if (press == 0) {
                            startDeviceMove("0")
                            lastDirection = "0"
                        }
                    }
                    2 -> {
                        if (press == 0) {
                            startDeviceMove("1")
                            lastDirection = "1"
                        }
                    }
                    3 -> {
                        if (press == 0) {
                            startDeviceMove("2")
                            lastDirection = "2"
                        }
                    }
                    1 -> {
                        if (press == 0) {
                            startDeviceMove("3")
                            lastDirection = "3"
                        }
                    }

                }
            }
        })
        // All three views route to onClick below, which dispatches on the view id.
        setOnClickListener(this, img_catch, img_stop, img_video)
    }

    /**
     * A black, full-size layout with a progress spinner centred in it; the player shows it while
     * the stream loads.
     */
    private fun createLoadingView(): View = RelativeLayout(this).apply {
        setBackgroundColor(Color.parseColor("#000000"))
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val pb = ProgressBar(this@MonitorDetailActivity).apply {
            indeterminateDrawable = this@MonitorDetailActivity.resources.getDrawable(R.drawable.progress)
        }
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.addView(pb, params)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateSurfaceLayout()
    }

    override fun onWindowSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateSurfaceLayout()
    }

    /**
     * In portrait the surface gets the full screen width and a height of 0 and the top image stays
     * visible; in landscape it gets the full screen size and the top image is hidden.
     */
    private fun updateSurfaceLayout() {
        val dm = DisplayMetrics()
        val windowManager = windowManager
        // The metrics are read at call time, so after a rotation the width and height swap; for
        // example 1080×1920 in portrait becomes 1920×1080 in landscape.
        windowManager.defaultDisplay.getMetrics(dm)

        if (!orientationDetector!!.isWideScrren()) {
            player?.setSurfaceSize(dm.widthPixels, 0)
            img_monitor_detail_top.visibility = View.VISIBLE
        } else {
            player?.setSurfaceSize(dm.widthPixels, dm.heightPixels)
            img_monitor_detail_top.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        if (orientationDetector != null) {
            orientationDetector?.disable()
        }
        // The resume flag is set whenever the player status is anything other than 2 at the moment
        // the activity pauses.
        if (player?.status != 2) {
            resumeOnResume = true//重新回到此界面自动播放标记
        }
        // Playback is always stopped on pause; onResume restarts it only if the flag above was
        // set.
        player?.stopPlay()

    }

    override fun onResume() {
        super.onResume()
        if (orientationDetector != null) {
            orientationDetector?.enable()
        }
        // Stopping and restarting happen in this pair, while the player itself is released only in
        // onDestroy.
        if (resumeOnResume) {
            resumeOnResume = false//清除自动重新播放标记
            player?.startPlay()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.releasePlayer()
    }

    override fun onPlayFail(p0: EZUIError?) {
        // The toast shows the SDK's error string after a fixed prefix.
        showToastCenter(this, "播放失败 ：" + p0?.errorString)
        if (p0?.errorString == "UE001") {
        }
    }


    override fun onPlayTime(calendar: Calendar?) {
        // Formats the player's current timestamp with a year-month-day hour:minute:second pattern
        // using Chinese unit characters and shows it in tv_mplay_show.
        var date = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(calendar?.time)
        DateUtils.formatDate2(date.toString(), 0)
        tv_mplay_show.text = date.toString()
    }


    /**
     * Reached after preparePlay sets the address, so the stream starts automatically once the
     * player is ready.
     */
    override fun onPrepared() {
        player?.startPlay()
    }

    /**播放器初始化*/
    fun preparePlay() {
        // The key and token are handed to the SDK first and the callback is registered before the
        // address, so preparation results for that address reach this activity.
        EZUIKit.setDebug(true)
        EZUIKit.initWithAppKey(application, appKey)
        // The token is read from the preference at this moment; a token stored later reaches the
        // SDK only if preparePlay runs again.
        EZUIKit.setAccessToken(accesstoken)//设置accessToken
        player?.setCallBack(this)//播放器视频播放回调
        player?.setUrl(playUrl)//设置播放地址
    }

    /**方向控制开始、结束*/
    fun startDeviceMove(direction: String) {
        // Fills the shared map with the token, device, channel, direction code and a speed of "0"
        // before sending the start request.
        requestParams.put("accessToken", accesstoken)
        requestParams.put("deviceSerial", deviceSerial)
        requestParams.put("channelNo", channelNo)
        requestParams.put("direction", direction)
        requestParams.put("speed", "0")
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the toast can touch the UI; a code other than "200" shows the server message, and
        // transport errors are only logged.
        monitorApi.startDeviceControl(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SuccessDeviceBean> {
            override fun accept(t: SuccessDeviceBean) {
                if (t.code != "200") {
                    showToastCenter(this@MonitorDetailActivity, t.msg.toString())
                }
                Log.e("MonitorDetailActivity RestfulUtils", "startDeviceMove:$t")
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Log.e("MonitorDetailActivity RestfulUtils", "请求错误error:${t.toString()}")
            }
        })
    }

    fun stopDeviceMove(direction: String) {
        // Puts the same keys as a start request except speed; the map is shared, so any speed
        // entry written earlier is still present.
        requestParams.put("accessToken", accesstoken)
        requestParams.put("deviceSerial", deviceSerial)
        requestParams.put("channelNo", channelNo)
        requestParams.put("direction", direction)
        monitorApi.stopDeviceControl(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SuccessDeviceBean> {
            override fun accept(t: SuccessDeviceBean) {
                if (t.code != "200") {
                    showToastCenter(this@MonitorDetailActivity, t.msg.toString())
                }
                Log.e("MonitorDetailActivity RestfulUtils", "stopDeviceMove:$t")
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Log.e("MonitorDetailActivity RestfulUtils", "请求错误error:${t.toString()}")
            }
        })
    }

    /**图片抓取*/
    fun catchPic() {
        // Snapshots are throttled by captureReady; while it is false the user only sees the retry
        // toast.
        if (captureReady) {
            loadingDialogs.show(fragmentManager, "load")
            requestParams.put("accessToken", accesstoken)
            requestParams.put("deviceSerial", deviceSerial)
            requestParams.put("channelNo", channelNo)
            // On a "200" response the returned picture address is loaded by Glide as a bitmap; any
            // other code shows the server message.
            monitorApi.catchDevicePicture(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<MonitorCatchBean> {
                override fun accept(tBean: MonitorCatchBean) {
                    if (tBean.code == "200") {
                        picUrl = tBean.data.picUrl
                        var target = object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The preview dialog is 1000 by 800 and shows the fetched bitmap;
                                // its confirm button saves that bitmap.
                                BaseDialogFragment.Builder(this@MonitorDetailActivity)
                                        .setContentView(R.layout.dialog_monitor_img)//布局ID
                                        .setWidth(1000)//宽度
                                        .setHeight(800)
                                        .setAnimStyle(R.style.ScaleAnimStyle)
                                        .setImageDrawable(R.id.img_catch_show, BitmapDrawable(resource))
                                        .setOnClickListener(R.id.btn_identify_ok, object : BaseDialog.OnClickListener<View> {
                                            override fun onClick(dialog: BaseDialog, view: View) {
                                                // saveBitmap returns the saved path, or null when
                                                // saving fails, which selects the toast shown.
                                                var path = saveBitmap(this@MonitorDetailActivity, resource)
                                                if (path != null) {
                                                    showToastCenter(this@MonitorDetailActivity, "保存图片于:$path")
                                                } else {
                                                    showToastCenter(this@MonitorDetailActivity, "保存图片失败")
                                                }
                                                dialog.dismiss()
                                            }
                                        })
                                        .show()
                                loadingDialogs.dismiss()
                                // The 4-second cooldown starts when the image appears, not when it
                                // was requested; a preview shown at second 0 blocks a tap at
                                // second 2 and allows one at second 5.
                                captureReady = false
                                // RxJava's timer emits on its computation scheduler by default, so
                                // the flag is reset off the main thread.
                                Observable.timer(4, TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
                                    override fun accept(t: Long?) {
                                        captureReady = true
                                    }
                                })
                            }
                        }
                        // Caches both the source and the decoded result on disk and center-crops
                        // the bitmap.
                        var options = RequestOptions().apply {
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            centerCrop()
                        }
                        Glide.with(this@MonitorDetailActivity)
                                .asBitmap()
                                .load(picUrl)
                                .apply(options)
                                .into(target)
                    } else {
                        showToastCenter(this@MonitorDetailActivity, tBean.msg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showToastCenter(this@MonitorDetailActivity, t.toString())
                    Log.e("MonitorDetailActivity RestfulUtils", "请求错误error:${t.toString()}")
                }
            })
        } else {
            showToastCenter(this, "截图过于频繁，请4秒后重试")
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_catch -> {
                // Storage permission is requested on every tap; if it is granted the snapshot
                // starts, and if it is refused the user is offered the app settings.
                RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { b ->
                            if (b) {
                                catchPic()
                            } else {
                                OpenSetting(this@MonitorDetailActivity, "是否去设置中打开权限？")
                            }
                        }
            }
            R.id.img_stop -> {//播放暂停
                // Pressing while paused restores the pause label and icon and restarts the stream;
                // otherwise it shows the play label and icon and stops the stream.
                if (isPaused) {
                    tv_stop.text = "暂停"
                    img_stop.setImageResource(R.mipmap.ic_monitor_detail_pause)
                    isPaused = false
                    player?.startPlay()
                } else {
                    tv_stop.text = "播放"
                    img_stop.setImageResource(R.mipmap.ic_monitor_video)
                    isPaused = true
                    player?.stopPlay()
                }
            }
            R.id.img_video -> {

            }
        }
    }


    /**屏幕方向检测*/
    inner class MyOrientationDetector(context: Context) : OrientationEventListener(context) {

        private var lastRotation = 0
        private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        /**
         * Compares the current display size; for example 1920×1080 returns true and 1080×1920
         * returns false.
         */
        fun isWideScrren(): Boolean {
            val display = windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            return point.x > point.y
        }

        /**
         * Acts only when the sensor angle moves into a different 90-degree bucket; if the activity
         * has been locked to portrait or landscape, it switches back to sensor-driven rotation.
         */
        override fun onOrientationChanged(orientation: Int) {
            val rotation = toRotation(orientation)
            if (rotation != lastRotation) {
                this.lastRotation = rotation
                // This local copy reads the activity's requestedOrientation; the assignment below
                // writes the activity property explicitly.
                val requestedOrientation = requestedOrientation
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this@MonitorDetailActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        }

        /**
         * Buckets the sensor angle into four quarters centred on 0, 90, 180 and 270 degrees; for
         * example 100 gives 90 and 350 gives 0, and OrientationEventListener's -1 for an unknown
         * angle falls into the first branch and gives 0.
         */
        private fun toRotation(orientation: Int): Int {
            if (orientation >= 315 || orientation < 45) {
                return 0
            } else if (orientation >= 45 && orientation < 135) {
                return 90
            } else if (orientation >= 135 && orientation < 225) {
                return 180
            } else if (orientation >= 225 && orientation < 315) {
                return 270
            }
            return 0
        }
    }
}
