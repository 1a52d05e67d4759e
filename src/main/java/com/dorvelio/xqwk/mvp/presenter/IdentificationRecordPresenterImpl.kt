/*
 * Drives two requests with two lazily built models. The record model lists identification records
 * for a user. ImpowerModel deletes an authorization, given a user id and a parameter map. Both
 * methods run the same steps: check the view, show loading, subscribe, then register the
 * disposable. Deletion checks the response code: 0 goes to deleteImpowerIdentifiSuccess, anything
 * else goes to deleteImpowerIdentifiFailed with the server's msg and code. The record fetch passes
 * any emitted bean straight to getIdentificationRecordSuccess. In both methods only stream errors
 * take the ExceptionHandle path.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.mvp.model.IdentificationRecordModelImpl
import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.IdentificationRecordView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class IdentificationRecordPresenterImpl : BasePresenter<IdentificationRecordView.View>(), IdentificationRecordView.Presenter{

    private val identificationRecordModel: IdentificationRecordModelImpl by lazy { IdentificationRecordModelImpl() }
    /**
     * Kept apart from the record model, so a screen that only lists records never creates it.
     */
    private val mImpowerModel: ImpowerModel by lazy { ImpowerModel() }

    override fun deleteImpowerIdentifi(userId: String, deleteImpowerMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mImpowerModel
            .deleteImpowerIdentifi(userId, deleteImpowerMap)
            .subscribe(
                Consumer { success ->
                    mRootView?.apply {
                        dismissLoading()
                        // A response with code 2 reaches deleteImpowerIdentifiFailed with its own
                        // msg and 2, not the ExceptionHandle values.
                        if (success.code == 0) {
                            deleteImpowerIdentifiSuccess(success)
                        } else {
                            deleteImpowerIdentifiFailed(success.msg, success.code)
                        }
                    }
                },
                Consumer { e ->
                    mRootView?.apply {
                        dismissLoading()
                        deleteImpowerIdentifiFailed(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                })
        addSubscription(disposable)
    }

    override fun getIdentificationRecord(userid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = identificationRecordModel.getIdentificationRecord(userid).subscribe(
            Consumer<IdentificationRecordResulBean> { bean ->
                mRootView?.apply {
                    dismissLoading()
                    // No code check here, unlike the deletion above: every emitted bean counts as
                    // success.
                    getIdentificationRecordSuccess(bean)
                }
            },
            Consumer { e ->
                mRootView?.apply {
                    dismissLoading()
                    getIdentificationRecordFailed(
                        ExceptionHandle.handleException(e),
                        ExceptionHandle.errorCode
                    )
                }
            })
        addSubscription(disposable)
    }
}
