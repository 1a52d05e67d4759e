/*
 * Base for the app's activities. onCreate locks portrait. onStart registers on EventBus and
 * onDestroy unregisters, so events such as network changes arrive from start until destruction,
 * even while stopped. onResume either starts the Linphone service or, when it is ringing, raises
 * the incoming-call screen. failCode turns a 401 code into a full logout.
 */
package com.dorvelio.xqwk.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import com.mob.pushsdk.MobPush
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.activity.video.VideoCallInActivity
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.HideIMEUtil
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.isForeground
import com.dorvelio.xqwk.util.showToastCenter
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.linphone.core.Address
import org.linphone.core.Core

/*
|.....................................
|... 内容: 基礎類  所有activity繼承該基類
|.....................................
*/
open class BaseActivity : AppCompatActivity() {
    
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Taken from the runtime class, so each subclass gets its own name rather than "BaseActivity".
     */
    val TAG = this.javaClass.simpleName
    var loadingDialogs = loadingDialog()
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //竖屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    
    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.getRefWatcher(this)?.watch(this)
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * MAIN mode delivers on the UI thread, which the toast needs. It also gives every subclass a
     * subscriber method, which EventBus requires for register to succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: EvenNetworkChange) {
        showToastCenter(this, "baseActivity联网状态" + event.isConnected)
    }
    
    override fun onPause() {
        super.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        HideIMEUtil.wrap(this)
        // When the service is not ready yet, the else branch starts it instead of checking for a
        // ringing call.
        if (LinphoneService.isReady()) {
            if (LinphoneService.getInstance() != null) {
                if (LinphoneService.getInstance()!!.getIsRing()) {
                    // Skips launching when VideoCallInActivity is already in front, so a ringing
                    // call does not stack another copy each time some activity resumes.
                    if (!isForeground(this, VideoCallInActivity::class.java.getName())) {
                        val lc: Core? = LinphoneService.lc
                        var videoRemoteAddress: Address? = null
                        if (lc != null) {
                            videoRemoteAddress = lc.getCurrentCall()?.getRemoteAddress()
                        }
                        var username = ""
                        if (videoRemoteAddress != null) {
                            // Prefers the display name and falls back to the address's username.
                            // With no core or no current call, the name stays "".
                            username = videoRemoteAddress.displayName ?: videoRemoteAddress.username.toString()
                            
                        }
                        startActivity(Intent(this, VideoCallInActivity::class.java).putExtra("callInName", username).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O on, the service has to be started as a foreground service, which
                // must then call startForeground shortly after.
                startForegroundService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
            } else {
                startService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
            }
        }
        
        
    }
    
    override fun onStart() {
        // The check is needed because onStart runs on every return to the foreground, and EventBus
        // throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }
    
    
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
       return super.dispatchTouchEvent(event)
    }
    
    
    /**
     * 重写上传汇聚map接口
     */
    open fun postImageFile(MessageMap: List<MultipartBody.Part>) {
    }
    
    
    fun showError(errorMsg: String, errorCode: Int) {
        failCode(errorMsg, errorCode)
    }
    
    
    fun failCode(errorMessage: String?, Code: Int) {
        // A 401 clears stored preferences, Linphone auth info and push. It then reopens
        // MainActivity in a fresh task, which drops the whole back stack. Any other code only
        // shows the message.
        if (Code == 401) {
            Preference.clearPreference()
            var instance: LinphoneService? = LinphoneService.getInstance()
            instance?.cleanAuthInfo()
            MobPush.stopPush()
            startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            Toasts(this, "登录过时，请重新登录")
            
        } else
            showToastCenter(this, errorMessage)
    }
    
    
}
