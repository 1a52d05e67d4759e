/*
 * Lets the signed-in user replace their stored phone number with a new one that is confirmed by an
 * SMS-style auth code. Tapping the code button builds a signed parameter map and sends it through
 * authcodePresenter. Only a successful reply starts a 60-second countdown on that button. The
 * finish button passes the stored user id, token, entered code and new number to
 * setUserPonePersenter. A successful change opens MainActivity in a fresh task. Both presenters
 * are attached in onCreate and detached in onDestroy, where the timer is also cancelled.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.AuthcodePersenter
import com.dorvelio.xqwk.mvp.presenter.SetUserPhonePersenter
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.util.BtnToEditListenerUtils
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.uniquePsuedoID
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseActivity(), SetUserPhonePassworkView.viewPhone, AuthcodeView.View {

    /**
     * 获取验证码的网络请求
     */
    private val authcodePresenter by lazy { AuthcodePersenter() }
    private val setUserPonePersenter by lazy { SetUserPhonePersenter() }
    // The token, user id and current phone number come from Preference delegates keyed "token",
    // "userid" and "username_phone", and each is an empty string when nothing was saved.
    private var mtoken by Preference("token", "")
    private var userid by Preference("userid", "")
    private var userphon by Preference("username_phone", "")
    // This is assigned in onCreate, which must run before the click handlers or onDestroy touch
    // it.
    lateinit var countDownTimer: MyCountDownTimer

    // The same map is reused on every code request, and all five keys are overwritten each time,
    // so it holds only the latest request's values.
    private var getAuthCode = HashMap<String, String>()
    override fun changePhoneFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun changePhoneSuccess(result: UserMessageSetSuccess) {
        Toasts(this, "修改成功")
        // CLEAR_TASK with NEW_TASK discards this activity and the rest of the back stack, so Back
        // from MainActivity cannot return to the settings screens.
        startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button free to retry.
        countDownTimer.start()
        Toasts(this, "发送验证码成功")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)

        setUserPonePersenter.attachView(this)
        authcodePresenter.attachView(this)
        img_change_phone_back.setOnClickListener(clickListener)
        get_auth_btn_changephone.setOnClickListener(clickListener)
        btn_changephone_finish.setOnClickListener(clickListener)
        tv_change_phone_original.text = "原手机号码：" + userphon

        // The timer runs for 60000 ms and ticks every 1000 ms, which gives 60 one-second ticks
        // bound to the code button.
        countDownTimer = MyCountDownTimer(60000, 1000, get_auth_btn_changephone, "main_get_auto_code")
        /**
         * 完成按钮不可触发的条件
         */
        BtnToEditListenerUtils(this)
                .instance
                .setBtn(btn_changephone_finish)
                .addEditView(edit_changephone_number)
                .addEditView(auth_edt_changephone)
                .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        setUserPonePersenter.detachView()
        authcodePresenter.detachView()
        // Cancelling the timer here stops further ticks once the activity is gone.
        countDownTimer.cancel()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    private val clickListener = View.OnClickListener {
        when {
            it.id == R.id.img_change_phone_back ->
                finish()
            it.id == R.id.btn_changephone_finish -> {
                // This checks again for empty fields, even though the finish button is also tied
                // to both edit fields.
                if (edit_changephone_number.text.isNullOrEmpty() || auth_edt_changephone.text.isNullOrEmpty()) {
                    showToastCenter(this@ChangePhoneActivity, getString(R.string.error_msg_tip))
                } else
                    setUserPonePersenter.changePhone(userid, mtoken, auth_edt_changephone.text.toString(), edit_changephone_number.text.toString())
            }
            it.id == R.id.get_auth_btn_changephone -> {
                if (isPhoneNumberValid()) {
                    // The nonce is the next generated flow id, and the timestamp is in whole
                    // seconds, not milliseconds.
                    val noncestr = IdWorker.getFlowIdWorkerInstance().nextId().toString()
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    val mobile = edit_changephone_number.text.toString()
                    val uuid = uniquePsuedoID
                    // The signature is computed over this exact text: noncestr, timestamp, mobile
                    // and uuid, in that order, joined as key=value pairs with "&". Reordering the
                    // fields or changing a separator changes the signature.
                    val stringBuilder = StringBuilder("noncestr=")
                        .append(noncestr)
                        .append("&")
                        .append("timestamp=")
                        .append(timestamp)
                        .append("&")
                        .append("mobile=")
                        .append(mobile)
                        .append("&")
                        .append("uuid=")
                        .append(uuid)
                    getAuthCode["noncestr"] = noncestr
                    getAuthCode["timestamp"] = timestamp
                    getAuthCode["mobile"] = mobile
                    getAuthCode["uuid"] = uuid
                    // The signature is sent alongside the four raw fields it was computed from.
                    getAuthCode["signature"] = IdTokenMessage.getAuthcodeSignature(stringBuilder.toString())
                    authcodePresenter.getAuthcode(getAuthCode)
                }
            }
        }
    }

    private fun isPhoneNumberValid(): Boolean {
        // Only the length is checked: a 10-character entry is rejected, while an 11- or
        // 12-character entry passes, digits or not.
        return if (edit_changephone_number.text.toString().length < 11) {
            showToastCenter(this, "号码格式错误！")
            false
        } else {
            true
        }
    }
}
