/*
 * Declares the contract for loading and deleting vehicle identification records. Each of the two
 * presenter requests has a matching success callback and failure callback on the view.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CarIdentifiView {

    interface View : IBaseView {
        fun getCarIdentifiSuccess(result: CarIdentificationBean)

        fun getCarIdentifiFailed(errorMessage: String?, errorCode: Int)

        fun deleteCarIdentifiSuccess(result: UserMessageSetSuccess)

        fun deleteCarIdentifiFailed(errorMessage: String?, errorCode: Int)
    }


    interface carIdentifiPersenter : IPresenter<View> {
        fun getCarIdentificationMessage(userId: String)

        /**
         * Takes the car id separately from the map of other request fields. Its counterparts on
         * the view are deleteCarIdentifiSuccess and deleteCarIdentifiFailed.
         */
        fun deleteCarIdentification(
            carid: String,
            deleteCarMap: Map<String, String>
        )
    }

}
