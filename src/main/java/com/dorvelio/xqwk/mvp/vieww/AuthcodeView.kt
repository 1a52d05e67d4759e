/*
 * Declares the contract for requesting a verification code: the presenter takes a string-to-string
 * request map, and the view receives either a LoginGetAuthCode or a nullable message with an
 * integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface AuthcodeView {

    interface View : IBaseView {


        /**

         * 获取验证码信息

         */
        fun getAuthcodeSuccess(result: LoginGetAuthCode)

        fun getAuthFailed(errorMessage: String?, errorCode: Int)




    }


    interface authcodePersenter : IPresenter<View> {

        //        获取验证码
        fun getAuthcode(getAuthCodeMap: Map<String, String>)




    }
}
