/*
 * Declares the attach and detach pair that every presenter provides for a view of type V.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.vieww.IBaseView

interface IPresenter <V : IBaseView>{
    fun attachView(mRootView: V)

    fun detachView()
}
