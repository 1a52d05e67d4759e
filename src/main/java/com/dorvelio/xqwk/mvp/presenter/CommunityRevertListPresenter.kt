/*
 * Drives a reply list and the actions on it: applying to an activity, filing and deleting
 * complaints, posting through postRevertFrish and postRevertSecon, and loading the list. Each
 * action is one request to a shared CommunityChatModel. Every method passes the model's stream to
 * addSubscription and answers on mRootView, treating code 0 as success. The first five methods
 * show a loading indicator and dismiss it before any callback, but getReverList does not. Failures
 * reach showError for applying and complaints, and a method-specific Failed callback for the rest.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CommunityChatModel
import com.dorvelio.xqwk.mvp.vieww.CommunityRevertListView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class CommunityRevertListPresenter : BasePresenter<CommunityRevertListView.View>(), CommunityRevertListView.Presenter {

    /**
     * Created on the first call to any method below, then reused by all of them for the life of
     * this presenter.
     */
    private val communityChatModel by lazy {
        CommunityChatModel()
    }

    /**
     * A non-zero code sends its msg, converted with toString, to showError along with that code. A
     * stream error sends ExceptionHandle's message and errorCode to the same showError.
     */
    override fun postActivityApply(postActivityApplyMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postActivityApply(postActivityApplyMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postActivityApplySuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }

    override fun postComplaint(postComplaintMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postComplaint(postComplaintMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postComplaintSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }

    /**
     * The complaint id is passed to the model as its own argument, separate from the map holding
     * the other request fields.
     */
    override fun deleteComplaint(uuid_complaint: String, deleteComplaintMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.deleteComplaint(uuid_complaint, deleteComplaintMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            deleteComplaintSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }

    override fun postRevertSecon(postRevertSeconMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postRevertSecon(postRevertSeconMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postRevertSeconSuccess(it)
                        } else {
                            // Unlike the showError paths, postRevertSeconFailed receives msg as it
                            // stands, without a toString conversion.
                            postRevertSeconFailed(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        postRevertSeconFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }

    /**
     * Follows the same pattern as postRevertSecon, but reports through postRevertFrishSuccess and
     * postRevertFrishFailed.
     */
    override fun postRevertFrish(postRevertFrishMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postRevertFrish(postRevertFrishMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postRevertFrishSuccess(it)
                        } else {
                            postRevertFrishFailed(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        postRevertFrishFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }

    /**
     * No showLoading or dismissLoading here, so the loading indicator is left untouched. The view
     * hears only getReverListSuccess or getReverListFailed.
     */
    override fun getReverList(getReverListMap: Map<String, String>) {
        checkViewAttached()
        addSubscription(communityChatModel.getReverList(getReverListMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        if (it.code == 0) {
                            getReverListSuccess(it)
                        } else {
                            getReverListFailed(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        // As elsewhere, the arguments are evaluated left to right, so errorCode is
                        // read after handleException has processed this error.
                        getReverListFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }
}
