/*
 * Fetches nearby parking and parking search results through one lazily built NearbyParkingModel
 * and reports each outcome to the attached view. Both requests follow one path: check the view,
 * show loading and subscribe. On reply they hide loading, then send a code of 0 to the success
 * callback and any other code, or an error, to the failure callback. Each disposable goes to
 * addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.mvp.model.NearbyParkingModel
import com.dorvelio.xqwk.mvp.vieww.NearbyParkingView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class NearbyParkingPersenter : BasePresenter<NearbyParkingView.View>(), NearbyParkingView.Presenter {

    val mNearbyParkingModel by lazy {
        NearbyParkingModel()
    }
    override fun getNearbyParking(nearbyParkingMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mNearbyParkingModel.getNearbyParking(nearbyParkingMap)
            .subscribe(Consumer<NearbyParkingBean> {
                // On a null mRootView the whole block is skipped, so neither dismissLoading nor a
                // callback runs.
                mRootView?.run {
                    dismissLoading()
                    if (it.code == 0) {
                        getNearbyParkingSuccess(it)
                    } else
                        getNearbyParkingFailed(it.msg, it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    // Arguments are evaluated left to right, so errorCode is read after
                    // handleException has been called for this throwable.
                    getNearbyParkingFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun getNearbyParkingSearch(nearbyParkingsearchMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mNearbyParkingModel.getNearbyParkingSearch(nearbyParkingsearchMap)
            .subscribe(Consumer<NearbyParkingSearchBean> {
                mRootView?.run {
                    dismissLoading()
                    // A bean with code 3, say, goes to getNearbyParkingSearchFailed(msg, 3).
                    if (it.code == 0) {
                        getNearbyParkingSearchSuccess(it)
                    } else
                        getNearbyParkingSearchFailed(it.msg, it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    getNearbyParkingSearchFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
