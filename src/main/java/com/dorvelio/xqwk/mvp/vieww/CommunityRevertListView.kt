/*
 * Declares the contract for a reply thread screen. The presenter loads the reply list, posts
 * first-level and second-level replies, applies to an activity, and files or removes a complaint.
 * Only the list and the two reply posts have dedicated failure callbacks. The activity application
 * and both complaint calls declare success callbacks only, so the inherited showError is the one
 * failure path the view exposes for them.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CommunityRevertListView {

    interface View : IBaseView {
        fun getReverListSuccess(result: RevertListBean)
        fun getReverListFailed(errorMessage: String?, errorCode: Int)

        /**
         * First-level and second-level reply posts both return a RevertSuccessBean, so only the
         * separate callbacks tell their results apart.
         */
        fun postRevertFrishSuccess(result: RevertSuccessBean)
        fun postRevertFrishFailed(errorMessage: String?, errorCode: Int)

        fun postRevertSeconSuccess(result: RevertSuccessBean)
        fun postRevertSeconFailed(errorMessage: String?, errorCode: Int)

        fun postActivityApplySuccess(result: ApplyActivitySuccessBean)

        fun postComplaintSuccess(result: UserMessageSetSuccess)

        fun deleteComplaintSuccess(result: UserMessageSetSuccess)


    }

    interface Presenter : IPresenter<View> {
        fun getReverList(getReverListMap: Map<String, String>)

        fun postRevertFrish(postRevertFrishMap: Map<String, String>)

        fun postRevertSecon(postRevertSeconMap: Map<String, String>)

        fun postActivityApply(postActivityApplyMap: Map<String, String>)

        fun postComplaint(postComplaintMap: Map<String, String>)

        /**
         * The complaint id is passed on its own, with the remaining fields in the map.
         */
        fun deleteComplaint(uuid_complaint:String,deleteComplaintMap: Map<String,String>)

    }
}
