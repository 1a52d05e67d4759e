/*
 * Runs a Linphone SIP core inside an Android service and bridges its call and registration events
 * to the app. onCreate copies configuration resources into the files directory, creates and starts
 * the Core with this service as its listener, and drives it with a 20 ms timer that calls iterate.
 * Registration changes are stored in a preference and posted on EventBus. Every call state is
 * posted too: incoming calls start ringing, open VideoCallInActivity and wake the screen, while
 * connected, ended and failed calls stop ringing and release audio focus. The companion object
 * holds the running instance, set once core setup succeeds and cleared by destroy, and exposes its
 * Core as lc.
 */
package com.dorvelio.xqwk.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.Vibrator
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.view.WindowManager
import android.widget.Toast

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dorvelio.safemanager.content.EvenCallStatueMessage
import com.dorvelio.safemanager.content.EvenLoginMessage
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.activity.video.VideoCallInActivity
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.getDeviceName
import com.dorvelio.xqwk.util.getVerName

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.linphone.core.Address
import org.linphone.core.AuthInfo
import org.linphone.core.AuthMethod
import org.linphone.core.Call
import org.linphone.core.CallLog
import org.linphone.core.CallStats
import org.linphone.core.ChatMessage
import org.linphone.core.ChatRoom
import org.linphone.core.ConfiguringState
import org.linphone.core.Content
import org.linphone.core.Core
import org.linphone.core.CoreException
import org.linphone.core.CoreListener
import org.linphone.core.EcCalibratorStatus
import org.linphone.core.Event
import org.linphone.core.Factory
import org.linphone.core.Friend
import org.linphone.core.FriendList
import org.linphone.core.GlobalState
import org.linphone.core.InfoMessage
import org.linphone.core.PresenceModel
import org.linphone.core.ProxyConfig
import org.linphone.core.PublishState
import org.linphone.core.Reason
import org.linphone.core.RegistrationState
import org.linphone.core.SubscriptionState
import org.linphone.core.TransportType
import org.linphone.core.VersionUpdateCheckResult
import org.linphone.mediastream.Log
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration
import org.linphone.mediastream.video.capture.hwconf.Hacks

/**
 * Implements CoreListener so that the Core created in onCreate can deliver its callbacks here once
 * addListener(this) has run.
 */
class LinphoneService : Service(), CoreListener, SensorEventListener {

    // 登录相关
    private val loginStatusPreference =
        Preference("linphone_status_status", false)
    /**
     * Reads and writes go through the Preference delegate under the key "linphone_status_status",
     * with false as the default; only onRegistrationStateChanged writes it.
     */
    var loginStatus: Boolean by loginStatusPreference

    private var basePath: String? = null
    /**
     * Null until onCreate creates it and again after destroy; most methods dereference it with !!,
     * so they need onCreate to have finished first.
     */
    private var core: Core? = null
    // 核心引擎定时器
    private var scheduler: Timer? = null
    /**
     * Assigned on the incoming-call states in onCallStateChanged and read by getMcall.
     */
    var mCall: Call? = null
    private var context: Context? = null
    private var ringPlayer: MediaPlayer? = null

    private var windowManager: WindowManager? = null
    private var audioManager: AudioManager? = null
    private var vibrator: Vibrator? = null
    /**
     * Stops requestAudioFocus from asking twice; the End, Released and Error call states abandon
     * focus and reset it.
     */
    private var audioFocusGranted: Boolean = false

    // 近距离传感器相关
    private var powerManager: PowerManager? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null
    /**
     * Tracks whether this service is registered with the sensor manager, so repeated enable or
     * disable calls do nothing.
     */
    private var proximitySensing: Boolean = false
    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null

    /**
     * Becomes true only after the ring player has started, and stopRinging resets it; getIsRing
     * exposes it.
     */
    private var ringing: Boolean = false
    private var factory: Factory? = null

    /**
     * Must run before createCore, which reads these files. .linphonerc and lpconfig.xsd go through
     * copyIfNotExist with full paths; the factory file goes through copyFromPackage with only the
     * bare name "linphonerc", because File(...).name drops the directory.
     */
    @Throws(IOException::class)
    private fun copyConfigFiles(s: String) {
        LinphoneMiniUtils.copyIfNotExist(this, R.raw.linphonerc_default, "$s/.linphonerc");
        LinphoneMiniUtils.copyFromPackage(this, R.raw.linphonerc_factory, File("$s/linphonerc").name);
        LinphoneMiniUtils.copyIfNotExist(this, R.raw.lpconfig, "$s/lpconfig.xsd");
    }

    private fun showToast(s : String, t: Int) {
        Toast.makeText(this,s, t).show()
    }

    /**
     * Reads the accounts through the companion's lc rather than this.core, and returns null for an
     * index out of range; with two accounts, both 2 and -1 give null.
     */
    private fun getProxyConfig(i: Int): ProxyConfig? {
        if (lc == null) return null
        val accounts = lc!!.proxyConfigList
        return if (i >= 0 && i < accounts.size) accounts[i] else null
    }

    /**
     * Puts the ringtone, play file and chat history database under the same base directory that
     * holds the copied config files.
     */
    private fun configurePaths(s: String) {
        core!!.ring = s + "/ringtone.mkv"
        core!!.playFile = s + "/toy_mono.wav"
        core!!.chatDatabasePath = s + "/linphone-history.db"
        Runtime.getRuntime().availableProcessors()
    }

    /**
     * Requests transient exclusive focus on stream i. The flag is set only when focus is granted,
     * so a denied request is tried again on the next call.
     */
    private fun requestAudioFocus(i: Int) {
        if (!audioFocusGranted) {
            val res = audioManager?.requestAudioFocus(null, i, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            Log.d("Audio focus requested: " + (if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied"))
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) audioFocusGranted = true
        }
    }

    /**
     * Scans every camera and keeps the id of the last front-facing one; with a back camera 0 and a
     * front camera 1, device "1" is chosen. With no front camera, id 0 is used.
     */
    private fun selectVideoDevice() {
        val cams = AndroidCameraConfiguration.retrieveCameras()
        var device = 0
        for (ci in cams) {
            if (ci.frontFacing) {
                device = ci.id
            }
        }
        core!!.setVideoDevice(device.toString())
    }

    /**
     * Builds "<app_name>/<version> (<device>) LinphoneSDK" and pairs it with "<sdk version>
     * (<branch>)". If NameNotFoundException is thrown, no user agent is set and the core keeps its
     * own.
     */
    private fun setUserAgent() {
        try {
            // 设备型号，eg：redmi_note4x
            var deviceName = getDeviceName(context).toString()
            val userAgent = "${getString(R.string.app_name)}/${getVerName(this)} ($deviceName) LinphoneSDK"
            core!!.setUserAgent(userAgent, getString(R.string.linphone_sdk_version) + " (" + getString(R.string.linphone_sdk_branch) + ")")
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

    /**
     * The Core only processes network traffic and timers when iterate is called. The task runs at
     * once and then every 20 ms on the Timer's own thread, so listener callbacks raised from
     * iterate run on that thread, not the main one.
     */
    private fun startIterateTimer() {
        //Start the iterate timer
        val lTask: TimerTask = object : TimerTask() {
            override fun run() {
                core!!.iterate()
            }
        }

        scheduler = Timer("LinphoneMini scheduler")
        scheduler!!.schedule(lTask, 0, 20)
    }

    /**
     * Synchronized with stopRinging so the two never change ringPlayer at the same time.
     */
    @Synchronized
    private fun startRinging() {

        if (Hacks.needGalaxySAudioHack()) {
            audioManager?.mode = AudioManager.MODE_RINGTONE
        }
        try {
            // Silent mode skips vibration. The pattern waits 0 ms, vibrates 1000 ms, pauses 1000
            // ms, and repeat index 1 loops the on/off pair until cancel.
            if ((audioManager?.ringerMode == AudioManager.RINGER_MODE_VIBRATE) or (audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
                if (vibrator != null) {
                    val pattern = longArrayOf(0, 1000, 1000)
                    vibrator?.vibrate(pattern, 1)
                }
            }
            // A second incoming call while the player exists only logs, so one ringtone plays at a
            // time.
            if (ringPlayer == null) {
                requestAudioFocus(AudioManager.STREAM_RING)
                ringPlayer = MediaPlayer()
                ringPlayer!!.setAudioStreamType(AudioManager.STREAM_RING)
                val ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI.toString()
                try {
                    if (ringtoneUri.startsWith("content://")) {
                        ringPlayer!!.setDataSource(this, Uri.parse(ringtoneUri))
                    } else {
                        val fis = FileInputStream(ringtoneUri)
                        ringPlayer!!.setDataSource(fis.fd)
                        fis.close()
                    }
                } catch (e: IOException) {
                    // A failed data source is only logged, and prepare still runs. If prepare
                    // throws, the outer catch logs it, ringPlayer stays non-null with ringing
                    // false, and stopRinging later releases it.
                    Log.e(e, "Cannot set ringtone")
                }

                ringPlayer!!.prepare()
                ringPlayer!!.isLooping = true
                ringPlayer!!.start()
                ringing = true
            } else {
                Log.w("already ringing")
            }
        } catch (e: Exception) {
            Log.e(e, "cannot handle incoming call")
        }
    }

    /**
     * Can be called whether or not ringing is active. Nulling ringPlayer lets the next
     * startRinging build a fresh player, and the ringtone audio mode is put back to normal.
     */
    @Synchronized
    private fun stopRinging() {
        if (ringPlayer != null) {
            ringPlayer!!.stop()
            ringPlayer!!.release()
            ringPlayer = null
        }
        if (vibrator != null) {
            vibrator!!.cancel()
        }
        if (Hacks.needGalaxySAudioHack()) {
            audioManager?.mode = AudioManager.MODE_NORMAL
        }

        ringing = false
    }

    /**
     * Disables registration on every account by index through setAccountEnabled. Three seconds
     * later, on the main thread, it drops the default account, all proxy configs and all auth
     * info, so the iterate timer has time to process the disabled registrations before their
     * configs are removed.
     */
    fun cleanAuthInfo() {
        if (core == null) {
            Log.e("mLinphoneCore == NULL")
            return
        }

        val accounts = core!!.proxyConfigList
        if (null != accounts) {

            var index = 0
            for (account: ProxyConfig? in accounts) {
                setAccountEnabled(index, false)
                index++
            }
        }

        Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long?> {
                @Throws(Exception::class)
                override fun accept(aLong: Long?) {
                    core?.setDefaultProxyConfig(null)
                    core?.clearProxyConfig()
                    core?.clearAllAuthInfo()
                }
            })

    }

    /**
     * Does nothing when there is no core or no current call.
     */
    fun decline() {
        core?.currentCall?.decline(Reason.Declined);
    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun destroy() {
        try {
            scheduler!!.cancel()
        } catch (e: RuntimeException) {
        } finally {
            core = null
            sharedInstance = null
        }
    }

    /**
     * Disabling also releases the proximity wake lock if it is held, so the screen is not left
     * off.
     */
    fun enableProximitySensing(enable: Boolean) {
        if (enable) {
            if (!proximitySensing) {
                sensorManager?.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
                proximitySensing = true
            }
        } else {
            if (proximitySensing) {
                sensorManager?.unregisterListener(this)
                proximitySensing = false
                if (proximityWakeLock!!.isHeld) proximityWakeLock?.release()
            }
        }
    }

    /**
     * Returns the position of the account whose identityAddress equals the default's (Kotlin ==
     * calls equals), or -1 when there is no core, no default or no match.
     */
    fun getDefaultAccountIndex(): Int {
        if (core == null) {
            return -1
        }
        val defaultAccountConfig =
            core!!.defaultProxyConfig
        if (defaultAccountConfig != null) {
            val accounts =
                core!!.proxyConfigList
            for (index in accounts.indices) {
                if (defaultAccountConfig.identityAddress == accounts[index].identityAddress) {
                    return index
                }
            }
        }
        return -1
    }

    fun getIsRing(): Boolean {
        return ringing
    }

    /**
     * Reports whether video is enabled in the params of the call stored on the last incoming
     * state; false when there is none.
     */
    fun getMcall(): Boolean {
        mCall?.params?.let {
            return it.videoEnabled()
        }
        return false
    }

    /**
     * Tries the current call first, then a running conference, and otherwise terminates every
     * call.
     */
    fun hangUp() {
        val call = core?.currentCall
        if (call != null) {
            call.terminate()
        } else if (core!!.isInConference) {
            core!!.terminateConference()
        } else {
            core!!.terminateAllCalls()
        }
    }

    /**
     * True when at least one account is in RegistrationState.Ok; false with no core or no
     * accounts.
     */
    fun isConnect() : Boolean {
        var is_connect: Boolean = false
        if (lc == null) return false
        if (!lc!!.proxyConfigList.isEmpty()) {
            for (lpc in lc!!.proxyConfigList) {
                if (lpc.state == RegistrationState.Ok) {
                    is_connect = true
                }
            }
        }
        return is_connect
    }

    /**
     * Short or binary sensors, whose maximum range is 4.001 cm or less, count as near below their
     * maximum: with max 1.0, a reading of 0 is near and 1.0 is far. Longer sensors are near below
     * 4.001 cm: with max 8, a reading of 3 is near and 5 is far.
     */
    fun isProximitySensorNearby(event: SensorEvent): Boolean {
        val threshold = 4.001f // <= 4 cm is near

        val distanceInCm = event.values[0]
        val maxDistance = event.sensor.maximumRange
        Log.d("Proximity sensor report [" + distanceInCm + "] , for max range [" + maxDistance + "]")

        var isNear = false
        isNear = if (maxDistance <= threshold) {
            //Case binary 0/1 and short sensors
            distanceInCm < maxDistance
        } else {
            distanceInCm < threshold
        }
        return isNear
    }

    /**
     * Resolves "username@host" with interpretUrl, so the core's default account can fill in the
     * rest. If it returns null, address!! throws. The call is offered with video only when
     * isVideoCall is true, and a null result from the invite is logged.
     */
    @Throws(CoreException::class)
    fun lilin_call(username: String, host: String, isVideoCall: Boolean) {
        val address: Address? = core!!.interpretUrl("$username@$host")
        val account = core!!.defaultProxyConfig
        address!!.displayName = ""
        val params = core!!.createCallParams(null)
        params!!.enableVideo(isVideoCall)
        if (core!!.inviteAddressWithParams(address, params) == null) {
            Log.e("lilin error", "Could not place call to $username")
        }
    }

    /**
     * Reads the remote params, so this reports whether the other side has video enabled; false
     * when there is no call.
     */
    fun lilin_getVideoEnabled(): Boolean {
        val call: Call? = core!!.currentCall
        if (call == null) {
            return false
        }
        val params = core!!.currentCall.remoteParams
        return params != null && params.videoEnabled()
    }

    /**
     * Accepts the current call with video on and low bandwidth off, whatever the caller offered;
     * with no call it does nothing.
     */
    @Throws(CoreException::class)
    fun lilin_jie() {
        val call: Call? = core?.currentCall
        if (call != null) {
            val params = core!!.createCallParams(call)
            params!!.enableVideo(true)
            params.enableLowBandwidth(false)
            call.acceptWithParams(params)
        }
    }

    /**
     * Every state is posted on EventBus with an empty message before the when, so subscribers also
     * see states that are not handled below.
     */
    override fun onCallStateChanged(lc: Core, call: Call, cstate: Call.State, message: String) {
        Logger.e("与你通话的是: ${Gson().toJson(call)} - $cstate - $message")
        EventBus.getDefault().post(
            EvenCallStatueMessage(
            cstate,
            ""
        )
        )
        when (cstate) {
            Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> {
                mCall = call

                val usernameInfo = call.remoteAddress
                // Uses the display name, or else the username; a null remote address gives an
                // empty name, and a null username becomes the text "null".
                val usernameTv = if (usernameInfo == null) "" else "${usernameInfo.displayName ?: usernameInfo.username.toString()}"

                startRinging()

                val intent = Intent(this, VideoCallInActivity::class.java)
                intent.putExtra("callInName", usernameTv)
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)

                screenOn()

            }
            Call.State.Connected, Call.State.StreamsRunning -> {
                stopRinging();
            }
            Call.State.OutgoingRinging -> {
                stopRinging();
            }
            // After releasing focus and ringing, hangUp runs; with no current call it falls
            // through to ending a conference or terminating all calls.
            Call.State.End, Call.State.Released -> {
                if (audioFocusGranted) {
                    val res = audioManager?.abandonAudioFocus(null)
                    Log.d("Audio focus released a bit later: " + if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied")
                    audioFocusGranted = false
                }

                stopRinging();

                hangUp()

            }
            Call.State.Error -> {
                if (audioFocusGranted) {
                    val res = audioManager?.abandonAudioFocus(null)
                    Log.d("Audio focus released a bit later: " + if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied")
                    audioFocusGranted = false
                }

                stopRinging();

                // Every reason leads to hangUp, so the error reason does not change the outcome.
                if (call.errorInfo.reason == Reason.Declined) {
                    hangUp()
                } else if (call.errorInfo.reason == Reason.NotFound) {
                    hangUp()
                } else if (call.errorInfo.reason == Reason.NotAcceptable) {
                    hangUp()
                } else if (call.errorInfo.reason == Reason.Busy) {
                    hangUp()
                } else {
                    hangUp()
                }
                // Releasing a wake lock that is not held throws
                if (proximityWakeLock?.isHeld == true) proximityWakeLock?.release()
            }
            else -> {
            }
        }
    }

    override fun onConfiguringStatus(lc: Core, status: ConfiguringState, message: String) {
        Log.e("Configuration state: " + status + "(" + message + ")")
    }

    /**
     * The order matters: the foreground notification comes first on Android O and later, configs
     * are copied before createCore reads them, and the listener is added before start so early
     * callbacks are not missed. sharedInstance is set only when the whole try block succeeds.
     */
    @SuppressLint("InvalidWakeLockTag", "ServiceCast")
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            silentForgroundNotification()
        }
        context = this
        factory = Factory.instance()
        factory!!.setDebugMode(true, "lili")
        try {
            val appFiles = this.context!!.filesDir
            val basePath = appFiles.absolutePath

            copyConfigFiles(basePath)

            val config = basePath + "/.linphonerc"
            val factory = basePath + "/linphonerc"
            // The local factory here is the path of the factory config file and hides the Factory
            // field inside this block.
            core = Factory.instance().createCore(config, factory, this.context)

            configurePaths(basePath);

            setUserAgent()
            selectVideoDevice()

            core!!.addListener(this)

            core!!.start()
            startIterateTimer()

            sharedInstance = this
            core!!.setNetworkReachable(true)
            core!!.enableEchoCancellation(true)

        } catch (e: IOException) {
            Log.e("Tag", e.toString())
        }

        // These services are fetched after the try, so they are set even when core setup fails
        // with IOException.
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        proximityWakeLock = powerManager!!.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "manager_proximity_sensor")
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without a proximity sensor.
        proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    }

    override fun onGlobalStateChanged(
        core: Core,
        globalState: GlobalState,
        s: String
    ) {
        Log.e("onGlobalStateChanged::$globalState   $s")
        if (globalState== GlobalState.On) {
        }
    }

    override fun onIsComposingReceived(core: Core, room: ChatRoom) {
        Log.e("Composing received from " + room.peerAddress!!.asString());
    }

    override fun onMessageReceived(core: Core, room: ChatRoom, message: ChatMessage) {
        Log.e("Message received from " + room.peerAddress!!.asString() + " : " + message.text + "(" + message.externalBodyUrl + ")");
    }

    override fun onNewSubscriptionRequested(core: Core, lf: Friend, url: String) {
        Log.e("Tag", "onCallStateChanged::$lf   $url")
    }

    override fun onNotifyPresenceReceived(core: Core, lf: Friend) {
        Log.e("Tag", "onNotifyPresenceReceived::$lf   ")
    }

    override fun onNotifyPresenceReceivedForUriOrTel(core: Core, lf: Friend, uriOrTel: String, presenceModel: PresenceModel) {
        Log.e("Tag", "onNotifyPresenceReceivedForUriOrTel::$lf   ")
    }

    override fun onNotifyReceived(core: Core, linphoneEvent: Event, notifiedEvent: String, body: Content) {
        Log.e("Notify received: " + notifiedEvent + " -> " + body.userData);
    }

    override fun onQrcodeFound(core: Core, result: String) {
    }

    override fun onReferReceived(core: Core, referTo: String) {
    }

    /**
     * Ok stores true and posts a login event; Failed or Cleared store false and post a logout
     * event. Progress and the other states change nothing.
     */
    override fun onRegistrationStateChanged(
        core: Core,
        proxyConfig: ProxyConfig,
        registration_state: RegistrationState,
        smessage: String
    ) {
        Log.e("lilin Registration state: $registration_state($smessage)")

        if (registration_state === RegistrationState.Ok) {
            EventBus.getDefault().post(EvenLoginMessage(true))
            loginStatus = true
        } else if (registration_state === RegistrationState.Failed || registration_state === RegistrationState.Cleared) {
            EventBus.getDefault().post(EvenLoginMessage(false))
            loginStatus = false
        }
    }

    /**
     * Username and domain are both required. For username "u" and domain "d", the identity is
     * "sip:u@d" and the proxy is "sip:d". The transport goes on the proxy address, so it is part
     * of the server address string. CoreException is thrown if either address cannot be created.
     */
    @Throws(CoreException::class)
    fun saveNewAccount(
        tempUsername: String,
        userid: String?,
        password: String,
        tempDisplayName: String?,
        ha1: String?,
        prefix: String?,
        tempDomain: String,
        tempTransport: TransportType?,
        isDefault: Boolean,
    ) {
        if (tempUsername.isNotEmpty() && tempDomain.isNotEmpty()) {
            val identity = "sip:$tempUsername@$tempDomain"
            var proxy = "sip:$tempDomain"

            var proxyAddr = Factory.instance().createAddress(proxy)
            val identityAddr: Address? = Factory.instance().createAddress(identity)
            if (proxyAddr == null || identityAddr == null) {
                throw CoreException("Proxy or Identity address is null !")
            }

            if (tempDisplayName != null) {
                identityAddr.setDisplayName(tempDisplayName)
            }

            if (tempTransport != null) {
                proxyAddr.setTransport(tempTransport)
            }

            val proxyConfig = core!!.createProxyConfig()
            proxyConfig.setIdentityAddress(identityAddr)
            proxyConfig.setServerAddr(proxyAddr.asStringUriOnly())
            proxyConfig.enableRegister(true)
            val authInfo =
                Factory.instance().createAuthInfo(tempUsername, userid, password, ha1, prefix, tempDomain)
            core!!.addProxyConfig(proxyConfig)
            core!!.addAuthInfo(authInfo)

            // Without isDefault, the new account is added but the current default stays.
            if (isDefault) {
                core!!.defaultProxyConfig = proxyConfig
            }
        } else {
            Log.w("Skipping account save: username or domain not provided")
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the display on. Releasing right away
     * hands the screen back to its normal timeout.
     */
    @SuppressLint("InvalidWakeLockTag")
    fun screenOn() {
        val pm: PowerManager = getSystemService(POWER_SERVICE) as PowerManager
        val wl: PowerManager.WakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag")
        wl.acquire() //点亮屏幕
        wl.release() //任务结束后释放
    }

    /**
     * edit and done wrap the change so the core applies it. When the default account is disabled
     * and there is more than one account, the first account that still registers becomes the
     * default. With [A default, B, C], disabling A makes B the default. In cleanAuthInfo with [A,
     * B], disabling B finds no enabled account, so B stays the default.
     */
    fun setAccountEnabled(n: Int, enabled: Boolean) {
        if (lc == null) {
            return
        }
        val proxyConfig = getProxyConfig(n) ?: return
        proxyConfig.edit()
        proxyConfig.enableRegister(enabled)
        proxyConfig.done()
        if (!enabled) {
            if (lc!!.defaultProxyConfig.identityAddress == proxyConfig.identityAddress) {
                val count = lc!!.proxyConfigList.size
                if (count > 1) {
                    for (count_p in 0 until count) {
                        if (getProxyConfig(count_p)!!.registerEnabled()) {
                            lc!!.defaultProxyConfig = getProxyConfig(count_p)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts notification id 1 and promotes the service to the foreground with the same id and
     * notification. Channel "1" has its sound and vibration turned off.
     */
    fun silentForgroundNotification() {
        if (Build.VERSION.SDK_INT >= 26) {

            val channel = NotificationChannel("1", "Channel", NotificationManager.IMPORTANCE_HIGH)
            channel.group = "1"
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.description = "信息通知"
            //设置提示灯的颜色
            channel.lightColor = Color.GREEN
            channel.name = "通知"
            channel.setSound(null, null)
            channel.enableVibration(false)
            val notification = NotificationCompat.Builder(this, "1")
                .setContentTitle(resources.getString(R.string.appName))
                .setContentText("")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(R.mipmap.wk_icon)
                .build()


            NotificationManagerCompat.from(this).notify(1, notification) ;



            startForeground(1, notification) ;
        }
    }

    /**
     * Sends an update for the current call with null params; without a call it only logs.
     */
    fun updateCall() {
        val call: Call? = core!!.currentCall
        if (call == null) {
            Log.e("Trying to updateCall while not in call: doing nothing")
            return
        }
        core!!.updateCall(call, null)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Sensor readings are ignored here; the proximity wake lock is only released by
     * enableProximitySensing(false) and by the Error call state.
     */
    override fun onSensorChanged(event: SensorEvent?) {
    }

    /**
     * Left empty, so credentials come only from auth info added beforehand, as in saveNewAccount.
     */
    override fun onAuthenticationRequested(core: Core, authInfo: AuthInfo, method: AuthMethod) {

    }

    /**
     * Returns null, so the service cannot be bound; other code reaches it through the companion's
     * instance accessors.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * This callback and the other empty overrides below satisfy CoreListener and ignore their
     * events.
     */
    override fun onBuddyInfoUpdated(core: Core, friend: Friend) {
    }

    override fun onCallCreated(core: Core, call: Call) {
    }

    override fun onCallEncryptionChanged(
        core: Core,
        call: Call,
        b: Boolean,
        s: String
    ) {
    }

    override fun onCallLogUpdated(core: Core?, callLog: CallLog?) {
    }

    override fun onCallStatsUpdated(core: Core, call: Call, callStats: CallStats) {
    }

    override fun onChatRoomEphemeralMessageDeleted(lc: Core?, cr: ChatRoom?) {
    }

    override fun onChatRoomRead(core: Core?, chatRoom: ChatRoom?) {
    }

    override fun onChatRoomStateChanged(
        core: Core,
        cr: ChatRoom,
        state: ChatRoom.State
    ) {
    }

    override fun onChatRoomSubjectChanged(core: Core?, chatRoom: ChatRoom?) {
    }

    override fun onDtmfReceived(core: Core, call: Call, i: Int) {
    }

    override fun onEcCalibrationAudioInit(core: Core) {
    }

    override fun onEcCalibrationAudioUninit(core: Core) {
    }

    override fun onEcCalibrationResult(
        core: Core,
        status: EcCalibratorStatus,
        i: Int
    ) {
    }

    override fun onFriendListCreated(core: Core, list: FriendList) {
    }

    override fun onFriendListRemoved(core: Core, list: FriendList) {
    }

    override fun onInfoReceived(
        core: Core,
        call: Call,
        message: InfoMessage
    ) {
    }

    override fun onLogCollectionUploadProgressIndication(core: Core, i: Int, i1: Int) {
    }

    override fun onLogCollectionUploadStateChanged(
        core: Core,
        state: Core.LogCollectionUploadState,
        s: String
    ) {
    }

    override fun onMessageReceivedUnableDecrypt(
        core: Core,
        room: ChatRoom,
        message: ChatMessage
    ) {
    }

    override fun onMessageSent(core: Core?, room: ChatRoom?, message: ChatMessage?) {
    }

    override fun onNetworkReachable(core: Core, b: Boolean) {
    }

    override fun onPublishStateChanged(
        core: Core,
        event: Event,
        state: PublishState
    ) {
    }

    override fun onSubscribeReceived(
        core: Core,
        event: Event,
        s: String,
        content: Content
    ) {
    }

    override fun onSubscriptionStateChanged(
        core: Core,
        event: Event,
        state: SubscriptionState
    ) {
    }

    override fun onTransferStateChanged(
        core: Core,
        transfered: Call,
        callState: Call.State
    ) {
    }

    override fun onVersionUpdateCheckResultReceived(
        core: Core,
        result: VersionUpdateCheckResult,
        version: String,
        url: String
    ) {
    }

    /**
     * sharedInstance is assigned in onCreate only after the core is started, and cleared in
     * destroy.
     */
    companion object {

    private var sharedInstance: LinphoneService? = null

    private fun setInstance(service: LinphoneService?) {
        sharedInstance = service
    }

    fun getInstance(): LinphoneService? {
        return sharedInstance
    }

    val instance: LinphoneService?
        @JvmName("instance") get() = sharedInstance

        /**
         * Gets the current Core object.
         *
         * @return The current Core object, or null if the Service hasn't been instantiated.
         */
        val lc: Core?
            get() = if (sharedInstance == null) {
                // Null until onCreate finishes core setup and again after destroy; getProxyConfig,
                // isConnect and setAccountEnabled reach the core through this.
                null
            } else sharedInstance!!.core

        /**
         * True only between a successful onCreate setup and destroy, the same span in which lc is
         * non-null.
         */
        fun isReady(): Boolean {
            return if (sharedInstance != null) {
                true
            } else false
    }
    }
}
