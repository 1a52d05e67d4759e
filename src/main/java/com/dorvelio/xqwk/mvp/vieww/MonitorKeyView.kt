/*
 * Pairs a presenter request for the monitor key of one village id with View callbacks for a
 * MonitorKeyBean or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.MonitorKeyBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface MonitorKeyView{
    interface View : IBaseView{
        fun getMonitorKeyFailed(errorMessage: String?, errorCode: Int)
        fun getMonitorKeySuccess(result: MonitorKeyBean)
    }
    interface Presenter : IPresenter<View>{
        fun getMonitorKey(villageid:String)
    }

}
