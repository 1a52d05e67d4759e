/*
 * Pairs two alternative payment requests, one returning a WeiXinPayBean and one a ZiFuBaoPayBean.
 * Each is built from its own string parameter map and reported through its own success and failure
 * callbacks on the View.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface PackingPaymentPayView {
    interface View: IBaseView{
        fun getWeiXinPayMessageSuccess(result: WeiXinPayBean)
        fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int)
        fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean)
        fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter: IPresenter<View>{
        fun getWeiXinPayMessage(weiXinPayMap: Map<String, String>)
        fun getZiFuBaoPayMessage(ziFuBaoPayMap: Map<String, String>)
    }
}
