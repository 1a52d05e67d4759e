/*
 * Turns identification requests from the view into calls on a lazily built
 * IndentificationRequestModelImpl and sends each result back to the view. Every public method runs
 * checkViewAttached, subscribes to the model's stream with a success Consumer and an error
 * Consumer, then passes the Disposable to addSubscription. Building and floor lookups hand their
 * responses straight through, while the submit, show and person-type calls branch on the response
 * code. Callbacks go through mRootView?., so a result that arrives while no view is set is
 * dropped.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.IndentificationRequestModelImpl
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody

class IndentificationRequestPresenterImpl : BasePresenter<IndentificationRequestView.View>(),IndentificationRequestView.Presenter {

    /**
     * Created on the first getIndentificationRequestModel call and reused after that; Kotlin's
     * default lazy is synchronized, so concurrent first calls still get one instance.
     */
    private val indentificationRequestModel : Lazy<IndentificationRequestModelImpl> = lazy {
        IndentificationRequestModelImpl()
    }


    /**
     * Any reply that parses counts as success here, because no code field is checked.
     */
    override fun getBuildings(village: String) {
        checkViewAttached()
        val disposable = getIndentificationRequestModel().getBuildings(village).subscribe(object :Consumer<IdentificathionBuding>{
            override fun accept(buding: IdentificathionBuding) {
                mRootView?.getBuildingsSuccess(buding)
            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                // Kotlin evaluates arguments left to right, so errorCode is read after
                // handleException(e) has run; swapping the two arguments would read errorCode
                // before that call.
                mRootView?.getBuildingsFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
            }

        })
        // Once the method returns, addSubscription holds the only reference to this subscription.
        addSubscription(disposable)
    }

    override fun getFloors(unitId: String) {
        checkViewAttached()
        val disposable = getIndentificationRequestModel().getFloors(unitId).subscribe(object : Consumer<IdentificationGetFoors>{
            override fun accept(foors: IdentificationGetFoors) {
                mRootView?.getFloorsSuccess(foors)
            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.getFloorsFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
            }

        })
        addSubscription(disposable)
    }

    /**
     * A reply with code 0 goes to putIdentificationMessageSuccess; any other code, such as 1, goes
     * to putIdentificationMessageFailed with the server's msg, which is the same callback a thrown
     * error uses.
     */
    override fun putIdentificationMessage(message: List<MultipartBody.Part>) {
        checkViewAttached()
        val disposable = getIndentificationRequestModel().putIdentificationMessage(message).subscribe(object : Consumer<UserMessageSetSuccess>{
            override fun accept(success: UserMessageSetSuccess) {
                if (success.code==0){
                    mRootView?.putIdentificationMessageSuccess(success)
                }else{
                    mRootView?.putIdentificationMessageFailed(success.msg,success.code)
                }

            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.putIdentificationMessageFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
            }

        })
        addSubscription(disposable)
    }

    private fun getIndentificationRequestModel():IndentificationRequestModelImpl{
        return indentificationRequestModel.value
    }

    /**
     * Both ids pass through unchanged; code 0 reaches getIdentifyShowMessageSuccess, and any other
     * code sends msg and code to getIdentifyShowMessageFailed.
     */
    override fun getIdentifyShow(houseid: String,user_type:String) {
        checkViewAttached()
        val disposable = getIndentificationRequestModel().getIdentifyShow(houseid,user_type).subscribe(object : Consumer<PersonIdentifyshowBean>{
            override fun accept(bean: PersonIdentifyshowBean) {
                if (bean.code==0){
                    mRootView?.getIdentifyShowMessageSuccess(bean)
                }else{
                    mRootView?.getIdentifyShowMessageFailed(bean.msg,bean.code)
                }

            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.getIdentifyShowMessageFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)

            }
        })

        addSubscription(disposable)
    }

    /**
     * Uses the same code-0 branch as getIdentifyShow, keyed by the house id only.
     */
    override fun getPersonType(houseid: String) {
        checkViewAttached()
        val disposable = getIndentificationRequestModel().getPersonType(houseid).subscribe(object :Consumer<PersonIdentifyTypeBean>{
            override fun accept(bean: PersonIdentifyTypeBean) {
                if (bean.code==0){
                    mRootView?.getPersonTypeSuccess(bean)
                }else{
                    mRootView?.getPersonTypeFailed(bean.msg,bean.code)
                }

            }
        },object : Consumer<Throwable>{
            override fun accept(e: Throwable) {
                mRootView?.getPersonTypeFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)

            }
        })
        addSubscription(disposable)
    }

}
