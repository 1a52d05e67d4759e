/*
 * Pairs a presenter request for a user's month-card prepaid data with View callbacks for a
 * MonthCardPrepaidBean or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface MonthCardPrepaidView {
    interface View  : IBaseView{
        fun getMonthCardPrepaidSuccess(result: MonthCardPrepaidBean)
        fun getMonthCardPrepaidFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter: IPresenter<View>{
        fun getMonthCardPrepaid(userId:String)
    }
}
