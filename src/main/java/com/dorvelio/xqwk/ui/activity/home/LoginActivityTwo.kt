/*
 * Lets a user sign in with a phone number and a password. onCreate fills the number field from the
 * "phone" extra, limits password input and attaches the login presenter. The click listener
 * validates the input and calls the presenter, which answers through the LoginView callbacks. On
 * success, the returned user id and token and the typed number are saved through Preference
 * delegates, and the home screen opens in a fresh task.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_main_login_two.*

/**
 * 账号密码登录
 **/
class LoginActivityTwo : BaseActivity(), LoginView.View {
    // Tracks whether the password is shown as plain text; the eye button flips it, and false means
    // the next tap reveals it.
    var passwordVisible = false
    var loginType = 0
    var retryCount = 0
    private var contentView: View? = null
    private val tokenPref = Preference("token", "")
    private val useridPref = Preference("userid", "")
    private val usernamePref = Preference("username_phone", "")
    private val loginPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl() }
    // Reads and writes go through the Preference delegate for key "token", with "" as the default;
    // userid and username work the same way with their own keys.
    private var mtoken: String by tokenPref
    private var userid: String by useridPref
    private var username: String by usernamePref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_login_two)
        login_image_eye_btn.setOnClickListener(clickListener)
        auth_login_tv.setOnClickListener(clickListener)
        login_btn2.setOnClickListener(clickListener)
        imageVied.setImageResource(R.mipmap.wk_icon)
        var intent: Intent = getIntent()
        // getStringExtra gives null when no "phone" extra was passed, and the field then shows
        // empty.
        val phone = intent.getStringExtra("phone")
        username_edt.setText(phone)

        // Only ASCII digits and letters can be typed into the password field.
        passwork_edt.keyListener =
            DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        passwork_edt.keyListener =
            DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")

        // Attached before any click can reach the presenter; onDestroy detaches it.
        loginPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
    }

    val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                //登录
                R.id.login_btn2 -> {
                    if (validateInput()) {
                        // Sends the phone text, the literal "password" and the password text, in
                        // that order; the outcome arrives in loginSuccess or loginFailed.
                        loginPresenter.Login(
                            username_edt.text.toString(),
                            "password", passwork_edt.text.toString()
                        )
                    }
                }
                //切换密码显示/隐藏
                R.id.login_image_eye_btn -> {
                    if (!passwordVisible) {
                        login_image_eye_btn.setImageResource(R.drawable.wk_login_eye2)
                        passwork_edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                        // Puts the cursor back at the end of the text after the display mode
                        // changes.
                        passwork_edt.setSelection(passwork_edt.getText().length)
                        passwordVisible = true
                    } else {
                        login_image_eye_btn.setImageResource(R.drawable.wk_login_eye)
                        passwork_edt.setTransformationMethod(PasswordTransformationMethod.getInstance())
                        passwork_edt.setSelection(passwork_edt.getText().length)
                        passwordVisible = false
                    }
                }
                R.id.auth_login_tv -> {
                    // Hands the typed number to MainActivity as the "phone" extra and closes this
                    // screen.
                    var intent = Intent(this@LoginActivityTwo, MainActivity::class.java)
                    intent.putExtra("phone", username_edt.getText().toString())
                    startActivity(intent)
                    finish()
                }
            }

        }
    }

    // Checks only lengths, number first, so when both are short only the number toast appears. For
    // example, a 10-character number fails, 11 characters with a 5-character password fails on the
    // password, and 11 with 6 passes.
    private fun validateInput(): Boolean {
        val username = username_edt.getText().toString()
        val password = passwork_edt.getText().toString()

        if (username.length < 11) {
            showToastCenter(this@LoginActivityTwo, "号码格式错误")
            return false
        } else if (password.length < 6) {
            showToastCenter(this@LoginActivityTwo, "密码不能少于6位")
            return false
        }
        return true
    }

    override fun wxBindPhoneSuccess(result: LoginResponse) {
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }


    override fun loginSuccess(result: LoginResponse) {
        // result.data!! throws if the response carries no data.
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.getText().toString()
        // NEW_TASK with CLEAR_TASK empties the current task, so this screen is gone and Back
        // cannot return to it.
        val intent = Intent(this, Home_Activity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("loginType", "isLogin")
        startActivity(intent)
    }

    override fun loginFailed(errorMessage: String?, errorCode: Int) {
        // A null message shows nothing, and errorCode is not used.
        if (errorMessage != null) showToastCenter(this@LoginActivityTwo, errorMessage)
    }

    override fun psdLoginWXSuccess(result: BaseMsgBean) {

    }

    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        TODO("not implemented")
    }

    override fun SettingPWSuccessView(result: LoginResponse) {
        TODO("not implemented")
    }

    override fun SettingPWFailedView(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }
}
