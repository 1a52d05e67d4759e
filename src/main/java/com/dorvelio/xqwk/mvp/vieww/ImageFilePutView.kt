/*
 * Declares the contract for uploading image files as multipart parts. It is answered with an
 * ImgFileBean on success, or a nullable message and an integer code on failure.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ImgFileBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface ImageFilePutView{

    interface View : IBaseView {

        fun postImageFileSuccess(result: ImgFileBean)
        fun postImageFileFailed(errorMessage: String?, errorCode: Int)
    }


    interface Presenter : IPresenter<View> {

        fun postImageFile(message:List<MultipartBody.Part>)

    }

}
