/*
 * MVP contract for loading QR code data by user id, with success and failure callbacks on the
 * View.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.XzingRQBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface XzingRQVeiw{
    interface View : IBaseView{
        fun getQRmessageSuccess(result: XzingRQBean)
        fun getQRmessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface  Presenter:IPresenter<View>{
        fun getQRmessage(userId: String)
    }
}
