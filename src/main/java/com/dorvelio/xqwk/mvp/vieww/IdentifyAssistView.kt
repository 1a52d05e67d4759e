/*
 * Declares the contract for submitting assisted identity verification as multipart parts under an
 * id. The view declares only a success callback, leaving showError for failures.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface IdentifyAssistView {
    interface View : IBaseView {
        fun putAssistIdentifySuccess(result: UserMessageSetSuccess)
    }

    interface Presenter : IPresenter<View> {
        //        辅助身份认证提交信息
        fun putAssistIdentify(id: String, part: List<MultipartBody.Part>)
    }
}
