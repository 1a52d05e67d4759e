/*
 * Declares the contract for uploading face data as multipart parts. Only a success callback is
 * declared, so failures have only the inherited showError to go through.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface FaceDetailView {

    interface View : IBaseView {


        fun putFaceDetailSuccess(result: UserMessageSetSuccess)


    }


    interface Presenter : IPresenter<View> {

        fun putFaceDetail(putFaceMap: List<MultipartBody.Part>)
    }



}
