/*
 * Pairs listing a user's notifications with deleting one by messageId, and both requests also take
 * a string parameter map. The delete result arrives as UserMessageSetSuccess, the same type that
 * the other write operations in this package return.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface NotificationView {
    interface View : IBaseView{
        fun getNotificationSuccess(result: NotificationBean)
        fun getNotificationFailed(errorMessage: String?, errorCode: Int)
        fun deleteNotificationSuccess(result: UserMessageSetSuccess)
        fun deleteNotificationFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getNotification(userId:String,notificationMap:Map<String, String>)
        fun deleteNotification(messageId:String, deleteNotificationMap:Map<String, String>)
    }

}
