/*
 * Declares the contract for posting a community comment as multipart parts. The view declares only
 * a success callback, so failures can surface only through the inherited showError.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface CommunityChatPutView {

    interface View : IBaseView {
        fun postCommunityCommentSuccess(result: UserMessageSetSuccess)


    }

    interface Presenter : IPresenter<View> {
        fun postCommunityComment(postCommunityMap:List<MultipartBody.Part>)


    }
}
