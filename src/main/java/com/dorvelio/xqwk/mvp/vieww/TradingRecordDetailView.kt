/*
 * Pairs a presenter request for one trading record's details, built from a string parameter map,
 * with View callbacks for a TradingRecordDetailBean or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface TradingRecordDetailView {
    interface View : IBaseView{
        fun getTradingRecordDetailSuccess(result: TradingRecordDetailBean)
        fun getTradingRecordDetailFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getTradingRecordDetail(tradingRecordDetailMap: Map<String, String>)
    }

}
