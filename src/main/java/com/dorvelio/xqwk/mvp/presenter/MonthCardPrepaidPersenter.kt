/*
 * Fetches month-card prepaid data for a user id through a lazily built MonthCardPrepaidModel and
 * passes it to the view. A reply with code 0 reaches getMonthCardPrepaidSuccess. Any other code,
 * with its msg, and any thrown error, mapped by ExceptionHandle, reach getMonthCardPrepaidFailed.
 * If mRootView is null when the result arrives, nothing is shown.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.MonthCardPrepaidModel
import com.dorvelio.xqwk.mvp.vieww.MonthCardPrepaidView
import com.dorvelio.xqwk.util.ExceptionHandle

class MonthCardPrepaidPersenter : BasePresenter<MonthCardPrepaidView.View>(), MonthCardPrepaidView.Presenter {


    private val mMonthCardPrepaidModel by lazy { MonthCardPrepaidModel() }

    override fun getMonthCardPrepaid(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mMonthCardPrepaidModel.getMonthCardPrepaid(userId)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getMonthCardPrepaidSuccess(bean)
                        } else {
                            getMonthCardPrepaidFailed(bean.msg, bean.code)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        getMonthCardPrepaidFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

}
