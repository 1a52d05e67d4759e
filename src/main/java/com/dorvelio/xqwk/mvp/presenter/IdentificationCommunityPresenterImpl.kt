/*
 * Looks up communities for a city and a village name through a lazily built model and forwards the
 * IdentificationCityVillages result to the view. Unlike the presenters that check a code, this one
 * treats any emitted item as success. Only a stream error reaches getCommunityFailed, with text
 * and code from ExceptionHandle. Loading is shown before subscribing and dismissed on either
 * outcome.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.mvp.model.IdentificationCommunityModelImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationCommunityView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class IdentificationCommunityPresenterImpl : BasePresenter<IdentificationCommunityView.View>(), IdentificationCommunityView.Presenter{

    private val identificationCommunityModel: IdentificationCommunityModelImpl by lazy { IdentificationCommunityModelImpl() }

    override fun getCommunity(city: String, vname: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = identificationCommunityModel.getCommunity(city,vname).subscribe(
            Consumer<IdentificationCityVillages> { villages ->
                mRootView?.apply {
                    dismissLoading()
                    // The result is passed on without inspection, so the view has to deal with
                    // whatever content it holds.
                    getCommunitySuccess(villages)
                }
            },
            Consumer { e ->
                mRootView?.apply {
                    dismissLoading()
                    getCommunityFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
