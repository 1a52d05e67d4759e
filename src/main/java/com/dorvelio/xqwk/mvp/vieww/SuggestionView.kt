/*
 * Pairs a presenter that submits a suggestion as multipart form parts with View callbacks for a
 * UserMessageSetSuccess or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface SuggestionView {
    interface View : IBaseView{
        fun putSuggestionSuccess(result: UserMessageSetSuccess)
        fun putSuggestionFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter:IPresenter<View>{
        fun putSuggestion(putSuggestionMessageMap: List<MultipartBody.Part>)
    }

}
