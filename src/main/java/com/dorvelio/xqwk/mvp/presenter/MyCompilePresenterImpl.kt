/*
 * Loads and saves the data behind MyCompileAView through MyCompileModelImpl; setCompile uploads a
 * list of multipart parts along with the id. Both methods show loading, subscribe, and hand the
 * disposable to addSubscription. Results reach the view only while mRootView is non-null.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.MyCompileModelImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.util.ExceptionHandle

import okhttp3.MultipartBody

class MyCompilePresenterImpl : BasePresenter<MyCompileAView.View>(), MyCompileAView.Presenter {

    private val myCompileModel by lazy { MyCompileModelImpl() }

    override fun getCompile(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = myCompileModel.getMyCompile(id)
                .subscribe({ message ->
                    mRootView?.apply {
                        if (message.code == 0) {
                            getMyCompileSuccess(message)
                        } else {
                            getMyCompileFailed(message.msg, message.code)
                        }
                        // Here dismissLoading runs after the success or failure callback, the
                        // reverse of the other handlers, so the callback runs while loading is
                        // still shown.
                        dismissLoading()
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        getMyCompileFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun setCompile(id: String, part: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = myCompileModel
                .setMyCompile(id,part)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        setMyCompileSuccess(it)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        setMyCompileFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

}
