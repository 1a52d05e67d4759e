/*
 * Loads and deletes the room devices shown by a list view through a lazily created
 * LinephoneRoomModel. Each call runs checkViewAttached, shows loading, subscribes, and registers
 * the Disposable with addSubscription. When a view is attached, every outcome dismisses loading
 * and then calls either the matching success method or showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.LinephoneRoomModel
import com.dorvelio.xqwk.mvp.vieww.LinephoenRoomListView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class LinephoneRoomListPersenter : BasePresenter<LinephoenRoomListView.View>(), LinephoenRoomListView.Presenter {

    private val linephoneRoomModel: Lazy<LinephoneRoomModel> = lazy {
        LinephoneRoomModel()
    }

    /**
     * The query map goes to the model unchanged; loading is hidden before the code check, so a
     * code other than 0 still clears the spinner before showError receives msg as a string.
     */
    override fun getLinephoneRoomList(map:Map<String,String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getLinephoneRoomModel().getLinephoneRoomList(map).subscribe(object :Consumer<LinephoneRoomDeviceBean>{
            override fun accept(bean: LinephoneRoomDeviceBean) {
                mRootView?.dismissLoading()
                if(bean.code==0){
                    mRootView?.getLinephoneRoomListSuccess(bean)
                }else{
                    mRootView?.showError(bean.msg.toString(),bean.code)
                }
            }
        },object :Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.dismissLoading()
                mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun deleteDevice(deviceid: String, deleteDeviceMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getLinephoneRoomModel().deleteDevice(deviceid,deleteDeviceMap).subscribe(object :Consumer<UserMessageSetSuccess>{
            override fun accept(success: UserMessageSetSuccess) {
                // Inside apply the calls target the view itself, and the whole block is skipped
                // when mRootView is null, including dismissLoading.
                mRootView?.apply {
                    if (success.code==0){
                        deleteDeviceSuccess(success)
                    }else{
                        showError(success.msg.toString(),success.code)
                    }
                    // On this path loading is cleared after the success or error callback, whereas
                    // the throwable path below clears it first.
                    dismissLoading()
                }
            }
        },object :Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        })

        addSubscription(disposable)
    }

    private fun getLinephoneRoomModel(): LinephoneRoomModel {
        return linephoneRoomModel.value
    }
}
