/*
 * Ties a presenter's view binding to the activity lifecycle: attached in onCreate, detached in
 * onDestroy.
 */
package com.dorvelio.xqwk.base

import android.os.Bundle
import com.dorvelio.xqwk.mvp.presenter.BasePresenter
import com.dorvelio.xqwk.mvp.vieww.IBaseView

abstract class BasePresenterActivity<T : BasePresenter<IBaseView>> : BaseActivity(), IBaseView{

    /**
     * Subclasses must assign this before onCreate reaches attachView, or reading the lateinit
     * property throws.
     */
    lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
