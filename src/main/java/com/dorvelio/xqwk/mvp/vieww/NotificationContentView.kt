/*
 * Pairs a presenter request for one notification's content, addressed by contentId plus extra
 * string parameters, with View callbacks for a NotifitcationContentBean or a nullable message and
 * an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface NotificationContentView {
    interface View : IBaseView{
        fun getotificationMessageSuccess(result: NotifitcationContentBean)
        fun getotificationMessageFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getNotificationMessage(contentId:String,notificationMessageMap: Map<String, String>)
    }
}
