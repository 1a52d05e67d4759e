/*
 * Password-setting screen whose two input fields accept only ASCII letters and digits; the confirm
 * button runs validateInputs and then asks the presenter to set the password using the stored
 * token and the second field's text. The presenter answers through the LoginView callbacks. On
 * success, the returned token and user id replace the stored ones and Home_Activity opens as a new
 * task; on failure, failCode receives the message and code. The view is attached to the presenter
 * in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_setting_passwork.*

class SettingPasswork : BaseActivity(), LoginView.View {
    private var token: String by Preference("token", "")
    private var userid: String by Preference("userid", "")
    // Lazy holder behind the delegated loginPresenter property; the presenter is created on first
    // access, which is the attachView call in onCreate.
    private val loginPresenterLazy = lazy { LoginPresenterImpl() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_passwork)
        setting_ok_edt.setOnClickListener(clickListener)
        img_setting_passowrk_back.setOnClickListener(clickListener)
        // Characters outside these 62 are rejected as they are typed, which limits both fields to
        // letters and digits.
        setting_pw_edt1.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        setting_pw_edt2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        loginPresenter.attachView(this)
    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_setting_passowrk_back -> {
                finish()
            }
            R.id.setting_ok_edt -> {
                if (validateInputs())
                    // Only the second field is sent, because validation has already required both
                    // fields to match.
                    loginPresenter.getFirstPassW(
                        token,
                        setting_pw_edt2.text.toString()
                    )
            }
        }
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    // Checks run in order and stop at the first failure: mismatch first, then length under 6. For
    // example, "abc12" in both fields passes the match check but fails on length 5 and shows the
    // short-password tip. These two failures show the tip row rather than a toast.
    private fun validateInputs(): Boolean {
        var str1 = setting_pw_edt1.text.toString()
        var str2 = setting_pw_edt2.text.toString()
        if (str1 != str2) {
            tv_pw_set_tip.text = "两次输入的密码不一致"
            linly_setting_tp.visibility = View.VISIBLE
            return false
        } else if (str1.length < 6 || str2.length < 6) {
            tv_pw_set_tip.text = "密码少于6位数"
            linly_setting_tp.visibility = View.VISIBLE
            return false
        } else if (str1.isNullOrEmpty() || str2.isNullOrEmpty()) {
            showToastCenter(getString(R.string.error_msg_tip))
            return false
        }
        return true
    }

    private val loginPresenter: LoginPresenterImpl by loginPresenterLazy
    override fun loginSuccess(result: LoginResponse) {
        TODO("not implemented")
    }

    override fun loginFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        TODO("not implemented")
    }

    override fun SettingPWSuccessView(result: LoginResponse) {
        // result.data must be non-null, or the !! throws. The new token and userid overwrite the
        // stored values before Home_Activity starts with loginType "isLogin".
        token = result.data!!.token.toString()
        userid = result.data!!.userid
        val mainIntent = Intent(this@SettingPasswork, Home_Activity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainIntent.putExtra("loginType", "isLogin")
        startActivity(mainIntent)
    }

    override fun SettingPWFailedView(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun psdLoginWXSuccess(result: BaseMsgBean) {
    }

    override fun wxBindPhoneSuccess(result: LoginResponse) {
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
    }
}
