/*
 * Submits a new room entry from the add view through a lazily built LinephoneRoomModel, showing
 * loading while the request runs.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.LinephoneRoomModel
import com.dorvelio.xqwk.mvp.vieww.LinephoenRoomAddView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class LinephoneRoomPersenter: BasePresenter<LinephoenRoomAddView.View>(),LinephoenRoomAddView.Presenter {

    private val linephoneRoomModel : Lazy<LinephoneRoomModel> = lazy {
        LinephoneRoomModel()
    }

    /**
     * The map is posted as given; loading is dismissed first on both paths, then code 0 leads to
     * postLinephoneRoomSuccess and any other code is shown through showError with msg and code.
     */
    override fun postLinephoneRoom(map: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getLinephoneRoomModel().postLinephoneRoom(map).subscribe(object :Consumer<UserMessageSetSuccess>{
            override fun accept(success: UserMessageSetSuccess) {
                mRootView?.apply {
                    dismissLoading()
                    if (success.code==0){
                        postLinephoneRoomSuccess(success)
                    }else{
                        showError(success.msg.toString(),success.code)
                    }
                }
            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        })
        // After the method returns, addSubscription holds the only reference to this request's
        // subscription.
        addSubscription(disposable)
    }

    private fun getLinephoneRoomModel(): LinephoneRoomModel {
        return linephoneRoomModel.value
    }
}
