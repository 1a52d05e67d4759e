/*
 * An Android screen where a signed-in user sets a second password, using a verification code sent
 * to the phone number kept in preferences. One click listener handles all three buttons:
 * requesting a code builds a signed parameter map for AuthcodePersenter, and confirming runs local
 * validation and then sends the token, code and password through SetUserPassworkPersenter. Results
 * come back through the view callbacks at the bottom. Both presenters are attached in onCreate and
 * detached in onDestroy, so clicks and callbacks rely on that window.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.AuthcodePersenter
import com.dorvelio.xqwk.mvp.presenter.SetUserPassworkPersenter
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.getUniquePsuedoID
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_setting_passwork_two.*

class SettingPassworkTwoActivity: BaseActivity(),SetUserPhonePassworkView.viewPasswork,AuthcodeView.View {
    lateinit var countDownTimer: MyCountDownTimer
    private var userphon:String by Preference("username_phone", "")
    private val setUserPassworkPersenter: SetUserPassworkPersenter by lazy {
        SetUserPassworkPersenter()
    }
    private val authcodePresenter : AuthcodePersenter by lazy {
        AuthcodePersenter()
    }
    // Reused across clicks; each request overwrites the same five keys, so no stale entries build
    // up.
    private var getAuthCode = HashMap<String,String>()
    private var mtoken: String  by Preference("token", "")
    private val clickListener: View.OnClickListener = View.OnClickListener {
        when{
            it.id == R.id.img_setting_passowrk_two_back ->{
                finish()
            }
            it.id == R.id.get_auth_btn_pw2 ->{
                val noncestrStr = IdWorker.getFlowIdWorkerInstance().nextId().toString()
                // Seconds rather than milliseconds, e.g. 5999 ms becomes "5".
                val timestampStr = (System.currentTimeMillis() / 1000).toString()
                val phoneNumbetStr = userphon
                val uuidStr = getUniquePsuedoID()
                // The signature is computed over this exact string, so the key names and their
                // order here decide the signature value sent below.
                val signatureStr = "noncestr=$noncestrStr&timestamp=$timestampStr&mobile=$phoneNumbetStr&uuid=$uuidStr"

                getAuthCode.put("noncestr",noncestrStr)
                getAuthCode.put("timestamp",timestampStr)
                getAuthCode.put("mobile",phoneNumbetStr)
                getAuthCode.put("uuid",uuidStr)
                getAuthCode.put("signature",IdTokenMessage.getAuthcodeSignature(signatureStr))

                authcodePresenter.getAuthcode(getAuthCode)
            }
            it.id == R.id.setting_ok_edt_pw2 ->{
                if(validateInputs()){
                    // Only the first password is sent; the second entry is used just for the local
                    // match check.
                    setUserPassworkPersenter.setSecondPasswork(mtoken,auth_edt_pw2.text.toString(),setting_pw_edt1_pw2.text.toString())
                }
            }
        }
    }

    private fun validateInputs(): Boolean{
        val passwork1Str = setting_pw_edt1_pw2.text.toString()
        val passwork2Str = setting_pw_edt2_pw2.text.toString()
        // The mismatch check runs first, so unequal entries show that tip even when they are also
        // too short.
        if(passwork1Str != passwork2Str){
            tv_pw_set_tip_pw2.text = "两次输入的密码不一致"
            linly_setting_tp_pw2.visibility = View.VISIBLE
            return false
        }
        // Empty passwords already fail here because their length is 0.
        if(passwork1Str.length < 6 || passwork2Str.length < 6){
            tv_pw_set_tip_pw2.text = "密码少于6位数"
            linly_setting_tp_pw2.visibility = View.VISIBLE
            return false
        }
        // The toast therefore appears only when both passwords pass the checks above but the code
        // field is empty.
        if(setting_pw_edt1_pw2.text.isNullOrEmpty()
            || setting_pw_edt2_pw2.text.isNullOrEmpty()
            || auth_edt_pw2.text.isNullOrEmpty()){
            showToastCenter(this,getString(R.string.error_msg_tip))
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_passwork_two)

        setUserPassworkPersenter.attachView(this)
        authcodePresenter.attachView(this)
        img_setting_passowrk_two_back.setOnClickListener(clickListener)
        get_auth_btn_pw2.setOnClickListener(clickListener)
        setting_ok_edt_pw2.setOnClickListener(clickListener)

        tv_setting_passwork_original.text = "原手机号码：$userphon"

        // Restricts password entry to ASCII letters and digits; the code field below accepts
        // digits only.
        setting_pw_edt1_pw2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        setting_pw_edt2_pw2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        auth_edt_pw2.keyListener = DigitsKeyListener.getInstance("0123456789")

        // Counts down 60 seconds in 1-second ticks on the code button; it starts only in
        // getAuthcodeSuccess, after a code request succeeds.
        countDownTimer = MyCountDownTimer(60*1000L, 1000L, get_auth_btn_pw2, "main_get_auto_code")
    }

    override fun onDestroy() {
        super.onDestroy()
        setUserPassworkPersenter.detachView()
        authcodePresenter.detachView()
        // Stops a running countdown so it does not keep updating the button after the screen is
        // gone.
        countDownTimer.cancel()
    }


    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun setSecondPassworkFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }

    // Closes the screen only after the server confirms; on failure the user stays here with their
    // input intact.
    override fun setSecondPassworkSuccess(result: UserMessageSetSuccess) {
        Toasts(this,"设置成功")
        finish()
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    // Error display for failed code requests is handed to failCode; the countdown is not started
    // in this case.
    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        countDownTimer.start()
        Toasts(this,result.msg.toString())
    }
}
