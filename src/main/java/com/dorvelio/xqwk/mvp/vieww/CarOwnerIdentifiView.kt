/*
 * Declares the contract for submitting a car owner identification as multipart parts. The view
 * declares one success callback carrying a UserMessageSetSuccess and one failure callback with a
 * nullable message and an integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface CarOwnerIdentifiView {

    interface View : IBaseView {


        fun addCarOwnerIdentifiSuccess(result: UserMessageSetSuccess)

        fun addCarOwnerIdentifiFailed(errorMessage: String?, errorCode: Int)
    }


    interface Presenter : IPresenter<View> {

        fun addCarOwnerIdentifi(part: List<MultipartBody.Part>)

    }

}
