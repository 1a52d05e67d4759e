/*
 * Sends a multipart suggestion submission through a lazily created SuggestonModel and reports the
 * outcome to the attached SuggestionView.View. putSuggestion shows loading and subscribes to the
 * model's stream. When a result arrives it dismisses loading, sends code 0 to
 * putSuggestionSuccess, and sends any other code or error to putSuggestionFailed. The subscription
 * is handed to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.mvp.model.SuggestonModel
import com.dorvelio.xqwk.mvp.vieww.SuggestionView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class SuggestionPersenter : BasePresenter<SuggestionView.View>(),SuggestionView.Presenter{
    /**
     * Created on first access through getSuggestionModel, so no model exists until a submission is
     * made.
     */
    private val suggestionModelLazy= lazy { SuggestonModel() }

    override fun putSuggestion(putSuggestionMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getSuggestionModel().putSuggestion(putSuggestionMessageMap)
                .subscribe({
                    mRootView?.apply{
                        dismissLoading()
                        if (it.code==0){
                            putSuggestionSuccess(it)
                        }else{
                            putSuggestionFailed(it.msg, it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        // Arguments are evaluated left to right, so errorCode is read after
                        // handleException has run on this throwable.
                        putSuggestionFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        // Logged after the view has been notified; a null exception message is
                        // logged as the text "null".
                        Logger.e(it.message.toString())
                    }
                })
        addSubscription(diposable)
    }


    private fun getSuggestionModel()=suggestionModelLazy.value
}
