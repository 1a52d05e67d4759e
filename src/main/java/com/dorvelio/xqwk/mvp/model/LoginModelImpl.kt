/*
 * Wraps the login-flow calls on RetrofitManager.service, each composed with
 * SchedulerUtils.ioToMain() and returned without subscribing. Both login variants take the same
 * three string parameters in the same order and yield LoginResponse, so a caller can switch
 * between them without changing its result handling.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class LoginModelImpl {

    // 获取验证码
    fun loginGetAthcode(getAuthCodeMap: Map<String, String>): Observable<LoginGetAuthCode> {
        return RetrofitManager.service.getAuthCode(getAuthCodeMap).compose(SchedulerUtils.ioToMain())
    }

    // 登录
    fun loginXqwkAuth(username: String, modelquest: String, authcode: String): Observable<LoginResponse> {
        return RetrofitManager.service.loginXqwkAuth(username, modelquest, authcode).compose(SchedulerUtils.ioToMain())
    }

    // 登录
    fun loginXqwkPasswork(username: String, modelquest: String, authcode: String): Observable<LoginResponse> {
        return RetrofitManager.service.loginXqwkPasswork(username, modelquest, authcode).compose(SchedulerUtils.ioToMain())
    }

    // 设置第一次登录密码
    fun loginSetFirstPW(token: String, passwork: String): Observable<LoginResponse> {
        return RetrofitManager.service.setPassword(token, passwork).compose(SchedulerUtils.ioToMain())
    }

    //微信登录
    fun psdLoginWX(wxcode: String): Observable<BaseMsgBean> {
        return RetrofitManager.service.psdLoginWX(wxcode).compose(SchedulerUtils.ioToMain())
    }
    //微信绑定手机号登录
    fun wxBindPhone(wxBindPhoneMap: Map<String, String>): Observable<LoginResponse> {
        return RetrofitManager.service.wxBindPhone(wxBindPhoneMap).compose(SchedulerUtils.ioToMain())
    }
}
