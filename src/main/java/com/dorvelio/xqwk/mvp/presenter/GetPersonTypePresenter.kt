/*
 * Fetches the person type for a room id through a lazily created ImpowerModel and reports it to
 * GetPersonTypeView.View. getPasonType shows loading, subscribes and dismisses loading in each
 * branch. It then calls getPasonTypeSuccess for code 0, or getPasonTypeFailed for any other code
 * or a thrown error; the disposable goes to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.GetPersonTypeView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class GetPersonTypePresenter: BasePresenter<GetPersonTypeView.View>(),GetPersonTypeView.Presenter {

    private val impowerModel : Lazy<ImpowerModel> = lazy { ImpowerModel() }

    private fun getImpowerModel(): ImpowerModel{
        return  impowerModel.value
    }

    override fun getPasonType(roomid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getImpowerModel().getPasonType(roomid)
                .subscribe(
                        Consumer {
                            // When no view is attached, the whole block is skipped, including
                            // dismissLoading.
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    getPasonTypeSuccess(it)
                                }else{
                                    getPasonTypeFailed(it.msg,it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                // errorCode is read after handleException returns, since arguments
                                // evaluate left to right.
                                getPasonTypeFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }


}
