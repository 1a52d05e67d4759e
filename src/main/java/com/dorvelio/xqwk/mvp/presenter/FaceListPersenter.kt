/*
 * Loads, replaces and deletes a user's faces through one lazily created FaceModel, forwarding each
 * outcome to FaceListView.View. All three request methods take the same path: check the view, show
 * loading, subscribe to the model call, then dismiss loading and report success for response code
 * 0 or an error otherwise. Thrown errors arrive in the second Consumer, and ExceptionHandle turns
 * them into a message and code. Each disposable is handed to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.FaceModel
import com.dorvelio.xqwk.mvp.vieww.FaceListView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class FaceListPersenter: BasePresenter<FaceListView.View>(),FaceListView.Presenter {

    /**
     * Shared by all three requests; created on first use and kept for the presenter's lifetime.
     */
    private val faceModel: Lazy<FaceModel> = lazy { FaceModel() }

    private  fun getFaceModel():FaceModel{
        return faceModel.value
    }

    override fun getFaceList(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getFaceModel().getFaceList(userId)
                .subscribe(
                        Consumer {
                            // ?.run drops the result silently when the view is gone, leaving no
                            // callback for that request.
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    getFaceListSuccess(it)
                                }else{
                                    // A non-zero code is reported with the response's own message;
                                    // msg.toString() gives "null" when msg is null.
                                    showError(it.msg.toString(),it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                // Arguments evaluate left to right, so errorCode is read only
                                // after handleException has returned for this throwable.
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    override fun changeFace(uid: String, putFaceMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        // uid and the new multipart parts go to the model together; the view gets
        // changeFaceSuccess only for code 0.
        val disposable = getFaceModel().changeFace(uid, putFaceMap)
                .subscribe(
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    changeFaceSuccess(it)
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

    override fun deleteFaceItem(uid: String,imgName: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The item to delete is identified by both uid and imgName; on success
        // deleteFaceItemSuccess receives the whole response.
        val disposable = getFaceModel().deleteFaceItem(uid,imgName)
                .subscribe(
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    deleteFaceItemSuccess(it)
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
