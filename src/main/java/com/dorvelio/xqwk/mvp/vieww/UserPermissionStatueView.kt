/*
 * MVP contract for loading a user's permission status by user id and an optional village id that
 * may be null, with results returned through View callbacks.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface UserPermissionStatueView {
    interface View : IBaseView {
        fun getUserPermissionStatueSuccess(result: UserPermissionBean)
        fun getUserPermissionStatueFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getUserPermissionStatue(userId: String,villageid: String?)
    }
}
