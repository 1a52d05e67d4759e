/*
 * Fetches trading records, a single record's detail and wallet data, and sets a wallet password.
 * Each method forwards its arguments to RetrofitManager.service and returns that Observable after
 * ioToMain, and nothing is stored between calls.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.WalletBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class TradingRecordModel {
    /**
     * The query keys come from the caller's map, and the service method called is
     * getTradingRecordDetail.
     */
    fun getTradignRecordDetail(tradingRecordDetailMap: Map<String, String>): Observable<TradingRecordDetailBean> {
        return RetrofitManager.service.getTradingRecordDetail(tradingRecordDetailMap)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getTradignRecord(tradingRecordMap: Map<String, String>): Observable<TradingRecordBean> {
        return RetrofitManager.service.getTradingRecord(tradingRecordMap)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getWalletMsg(userId: String): Observable<WalletBean> {
        return RetrofitManager.service.getWalletMsg(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The password goes to the service as the plain passwd string given, with no transformation
     * here.
     */
    fun putWalletPasswork(userId: String, passwd: String): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.putWalletPasswork(userId, passwd)
                .compose(SchedulerUtils.ioToMain())
    }
}
