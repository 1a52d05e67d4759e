/*
 * Pairs reading and writing a UserMessage for one id. getCompile loads it, and setCompile uploads
 * multipart form parts for the same id. Each request has its own success and failure callbacks on
 * the View.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface MyCompileAView {
    interface View:IBaseView{
        fun getMyCompileSuccess(result: UserMessage)
        fun getMyCompileFailed(errorMessage: String?, errorCode: Int)
        fun setMyCompileSuccess(result: UserMessageSetSuccess)
        fun setMyCompileFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter:IPresenter<View>{
        fun getCompile( id :String)
        fun setCompile(id:String,part:List<MultipartBody.Part>)

    }
}
