package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.vieww.IBaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every presenter: holds the attached view and the requests it started, and drops both
 * when the view detaches.
 */
open class BasePresenter<T : IBaseView> : IPresenter<T> {

    var mRootView: T? = null
        private set

    private var compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
        // Requests still running are cancelled so no result reaches a dead view.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    val isViewAttached: Boolean
        @JvmName("getIsViewAttached") get() = mRootView != null

    @JvmName("isViewAttachedNow")
    fun isViewAttached(): Boolean = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private class MvpViewNotAttachedException internal constructor() :
            RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
