/*
 * Declares the contract for posting a praise with a string map. The view gets a PutPraiseSuccess
 * on success, or a nullable message and an integer code on failure.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.PutPraiseSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CommunityPraiseView {

    interface View : IBaseView {


        fun postPraiseSuccess(result: PutPraiseSuccess)

        fun postPraiseFailed(errorMessage: String?, errorCode: Int)



    }

    interface Presenter : IPresenter<View> {

        fun postPraise( postPraiseMap: Map<String, String>)

    }
}
