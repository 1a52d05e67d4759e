/*
 * Declares the contract for a face list screen. It loads a user's faces, replaces one face with
 * multipart data, and deletes one face by image name. None of the three operations has its own
 * failure callback, so errors can surface only through the inherited showError.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.FaceListBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface FaceListView {

    interface View : IBaseView {


        fun getFaceListSuccess(result: FaceListBean)
        fun changeFaceSuccess(result: UserMessageSetSuccess)

        fun deleteFaceItemSuccess(result: UserMessageSetSuccess)
    }


    interface Presenter : IPresenter<View> {

        fun getFaceList(userId: String)

        fun changeFace(uid: String,putFaceMap: List<MultipartBody.Part>)

        fun deleteFaceItem(uid: String, imgName: String)
    }



}
