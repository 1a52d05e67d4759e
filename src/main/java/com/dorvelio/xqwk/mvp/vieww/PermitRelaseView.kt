/*
 * Pairs a presenter that creates a permit-relase entry from a list of multipart form parts with
 * View callbacks for a PermitRelaseSuccessBean or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface PermitRelaseView {
    interface View : IBaseView{
        fun createPermitRelaseSuccess(result: PermitRelaseSuccessBean)
        fun createPermitRelaseFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun createPermitRelase(createPermitRelaseMap: List<MultipartBody.Part>)
    }
}
