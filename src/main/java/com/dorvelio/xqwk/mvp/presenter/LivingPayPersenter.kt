/*
 * Fetches living payment data for a user through a lazily created LivingPayModel and reports it to
 * the view, clearing the loading indicator before either outcome.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.mvp.model.LivingPayModel
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class LivingPayPersenter : BasePresenter<LivingPayView.View>() ,LivingPayView.Presenter{

    private val livingPayModel: Lazy<LivingPayModel> = lazy {
        LivingPayModel()
    }

    /**
     * The user id and map are passed through unchanged; a reply with code 0 reaches
     * getLivingPayMessageSuccess, while any other code, like a thrown error, reaches
     * getLivingPayMessageFailed with a message and code.
     */
    override fun getLivingPayMessage(userId: String, livingPayMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getLivingPayModel().getLivingPayMessage(userId,livingPayMessageMap).subscribe(object :Consumer<LivingPayBean>{
            override fun accept(bean: LivingPayBean) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code==0){
                        getLivingPayMessageSuccess(bean)
                    }else{
                        getLivingPayMessageFailed(bean.msg,bean.code)
                    }
                }
            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    getLivingPayMessageFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * The model is created on the first read of value, and the same instance serves every later
     * request.
     */
    private  fun getLivingPayModel():LivingPayModel{
        return  livingPayModel.value
    }

}
