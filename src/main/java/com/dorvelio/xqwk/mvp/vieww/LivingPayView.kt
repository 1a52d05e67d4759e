/*
 * Pairs a presenter request for a user's living-pay data with View callbacks for a LivingPayBean
 * result or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface LivingPayView {
 interface View: IBaseView{
     fun getLivingPayMessageSuccess(result: LivingPayBean)
     fun getLivingPayMessageFailed(errorMessage: String?, errorCode: Int)
 }
 interface Presenter:IPresenter<View>{
     fun getLivingPayMessage(userId: String, livingPayMessageMap: Map<String, String>)
 }

}
