/*
 * Pairs three requests with matching View callbacks: packing-payment data from a parameter map, a
 * PackingPaymentMoneyBean for one car number, and deletion of a car entry by car id with extra
 * parameters. The delete reports a UserMessageSetSuccess, and every failure callback carries a
 * nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface PackingPaymentView {
    interface View :IBaseView{
        fun getPackingPaymentSuccess(result: PackingPaymentBean)
        fun getPackingPaymentFailed(errorMessage: String?, errorCode: Int)
        fun getPackingPaymentMenoySuccess(result: PackingPaymentMoneyBean)
        fun getPackingPaymentMenoyFailed(errorMessage: String?, errorCode: Int)
        fun deleteCarIdentifiSuccess(result: UserMessageSetSuccess)
        fun deleteCarIdentifiFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter :IPresenter<View>{
        fun getPackingPaymentMessage(packingPaymentMap: Map<String, String>)
        fun getPackingPaymentMoney(carNO : String)
        fun deleteCarIdentification(carid:String,deleteCarMap : Map<String, String>)
    }

}
