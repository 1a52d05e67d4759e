/*
 * Uploads a list of multipart parts through a FaceModel and reports the result to
 * FaceDetailView.View. putFaceDetail shows loading and subscribes to the model's upload. In both
 * the result and error branches it dismisses loading before notifying the view, and the disposable
 * goes to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.FaceModel
import com.dorvelio.xqwk.mvp.vieww.FaceDetailView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class FaceDetailPersenter: BasePresenter<FaceDetailView.View>(),FaceDetailView.Presenter {

    /**
     * Built on the first getFaceModel call, then reused for every later upload from this
     * presenter.
     */
    private val faceModel: Lazy<FaceModel> = lazy { FaceModel() }

    private  fun getFaceModel(): FaceModel{
        return faceModel.value
    }

    override fun putFaceDetail(putFaceMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getFaceModel().putFace(putFaceMap)
                .subscribe(
                        Consumer {
                            // If no view is attached when the result arrives, ?.run skips the
                            // block, so loading is neither dismissed nor is anything shown.
                            mRootView?.run {
                                dismissLoading()
                                // Code 0 is success; any other code reaches showError via
                                // msg.toString(), which gives the text "null" when msg is null.
                                if (0==it.code){
                                    putFaceDetailSuccess(it)
                                }else{
                                    showError(it.msg.toString(),it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

}
