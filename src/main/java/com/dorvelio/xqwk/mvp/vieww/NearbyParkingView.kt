/*
 * Pairs two independent presenter requests, a nearby-parking list and a parking search. Each is
 * built from its own string parameter map and has separate success and failure callbacks, so the
 * View can tell which request finished.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface NearbyParkingView {
    interface View : IBaseView{
        fun getNearbyParkingSuccess(result: NearbyParkingBean)
        fun getNearbyParkingFailed(errorMessage: String?, errorCode: Int)
        fun getNearbyParkingSearchSuccess(result: NearbyParkingSearchBean)
        fun getNearbyParkingSearchFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getNearbyParking(nearbyParkingMap: Map<String, String>)
        fun getNearbyParkingSearch(nearbyParkingsearchMap: Map<String, String>)
    }
}
