/*
 * Declares the contract for fetching a notification count for one user id. The view receives a
 * NotificationCountBean on success, or a nullable message and an integer code on failure.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CommuntiyServiceView {

    interface View : IBaseView {


        fun getNotificationCountSuccess(result: NotificationCountBean)

        fun getNotificationCountFailed(errorMessage: String?, errorCode: Int)


    }


    interface Presenter : IPresenter<View> {

        fun getNotificationCount(userId:String)


    }

}
