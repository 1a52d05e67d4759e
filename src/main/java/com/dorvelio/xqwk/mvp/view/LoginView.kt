/*
 * Defines the login screen's contract between view and presenter. Presenter requests cover login,
 * auth codes, phone binding, third-party login with a wxcode, and first-time password setup. The
 * view callbacks are how those results come back.
 */
package com.dorvelio.xqwk.mvp.view

import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import com.dorvelio.xqwk.mvp.vieww.IBaseView

interface LoginView {
    interface View : IBaseView {

        fun loginSuccess(result: LoginResponse)

        /**
         * Failure callbacks take a nullable message and an integer code, so an implementation must
         * handle a missing message.
         */
        fun loginFailed(errorMessage: String?, errorCode: Int)

        fun getAuthcodeSuccess(result: LoginGetAuthCode)

        fun getAuthFailed(errorMessage: String?, errorCode: Int)

        /**
         * Phone binding returns the same LoginResponse type as a normal login.
         */
        fun wxBindPhoneSuccess(result: LoginResponse)

        /**
         * 第三方登陆
         */
        fun psdLoginWXSuccess(result: BaseMsgBean)

        /**
         * 首次登陆平台 设置密码
         */
        fun SettingPWSuccessView(result: LoginResponse)
        fun SettingPWFailedView(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun Login(username: String, modelquest: String, authcode: String)

        fun getAuthcode(getAuthCodeMap: Map<String, String>)

        fun wxBindPhone(wxBindPhoneMap: Map<String, String>)

        /**
         * 第三方登陆
         */
        fun psdLoginWX(wxcode: String)

        /**
         * 首次登陆平台 设置密码
         */
        fun getFirstPassW(token: String, passwork: String)
    }

}
