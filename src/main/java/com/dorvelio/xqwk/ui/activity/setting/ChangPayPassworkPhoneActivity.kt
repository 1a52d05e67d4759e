/*
 * Requests a verification code for the stored phone number, then moves on to the next step of
 * changing the pay password. A tap on the get-code button builds a nonce, a timestamp in seconds,
 * the phone number, a device id and a signature into authCodeParams, and passes them to
 * authcodePresenter. The presenter reports back through the AuthcodeView.View callbacks above
 * onCreate. Only a success callback starts countDownTimer, and a failure goes to the base class's
 * failCode.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.mvp.presenter.AuthcodePersenter
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.getUniquePsuedoID

class ChangPayPassworkPhoneActivity : BaseActivity(), AuthcodeView.View {

    /**
     * Assigned in onCreate before the get-code button gets its listener, so it is already set by
     * the time getAuthcodeSuccess can call start on it.
     */
    private lateinit var countDownTimer: MyCountDownTimer
    /**
     * Reads and writes go through the Preference delegate under "username_phone" with an
     * empty-string default, so an unset value shows as an empty number and is sent as an empty
     * mobile.
     */
    private var userphon: String by Preference("username_phone", "")
    /**
     * Reused on every click; each put replaces the same five keys, so the map holds only the
     * latest request's values.
     */
    private var authCodeParams: HashMap<String, String> = HashMap()
    private val authcodePresenter: AuthcodePersenter by lazy { AuthcodePersenter() }

    override fun dismissLoading() {
        loadingDialogs.dismiss()

    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)

    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")

    }

    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        // The countdown starts only after the request succeeds, not on the click itself.
        countDownTimer.start()
        Toasts(this, result.msg.toString())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chang_pay_passwork_phone)
        // Attached before any click listener exists, so the presenter already has its view when
        // getAuthcode first runs.
        authcodePresenter.attachView(this)
        findViewById<ImageView>(R.id.img_change_pay_passwork_phone_back)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }

                })
        findViewById<TextView>(R.id.tv_pay_change_phone_original).also {
            it.text = "原手机号码：$userphon"
        }
        countDownTimer = MyCountDownTimer(
            60000L, 1000L, findViewById<Button>(R.id.get_auth_btn_pay), "main_get_auto_code"
        )
        findViewById<Button>(R.id.get_auth_btn_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val noncestr = IdWorker.getFlowIdWorkerInstance().nextId().toString()
                // Whole seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val mobile = userphon
                val uuid = getUniquePsuedoID()
                // The string being signed lists the four fields in this fixed order joined by &,
                // built apart from the map, so the signature input does not depend on HashMap
                // iteration order.
                val sourceStr =
                    "noncestr=$noncestr&timestamp=$timestamp&mobile=$mobile&uuid=$uuid"
                authCodeParams.apply {
                    put("noncestr", noncestr)
                    put("timestamp", timestamp)
                    put("mobile", mobile)
                    put("uuid", uuid)
                    put("signature", IdTokenMessage.getAuthcodeSignature(sourceStr))
                }
                authcodePresenter.getAuthcode(authCodeParams)

            }

        })
        findViewById<Button>(R.id.btn_changephone_pay_finish)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(this@ChangPayPassworkPhoneActivity,
                            ChangePayPasswork2Activity::class.java))
                    }

                })
    }
}
