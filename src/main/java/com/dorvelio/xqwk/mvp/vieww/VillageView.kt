/*
 * MVP contract for loading village details by user id, reported through the View's success or
 * failure callback.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface VillageView{
    interface View : IBaseView{
        fun getvillageMessageSuccess(result: VillageBean)
        fun getvillageMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface  Presenter:IPresenter<View>{
        fun getvillageMessage(userId: String)
    }
}
