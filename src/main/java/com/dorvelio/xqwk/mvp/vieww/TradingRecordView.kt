/*
 * Defines an MVP contract for three requests: the Presenter, typed on the nested View through
 * IPresenter, fetches trading records from a string map, sets a wallet password and loads wallet
 * info.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.WalletBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface TradingRecordView {
    interface View : IBaseView {
        fun getTradingRecordSuccess(result: TradingRecordBean)
        fun getTradingRecordFailed(errorMessage: String?, errorCode: Int)

        fun putWalletPassworkSuccess(result: UserMessageSetSuccess)
        fun putWalletPassworkFailed(errorMessage: String?, errorCode: Int)

        /**
         * Only a success callback is declared for wallet info; it has no failure counterpart.
         */
        fun getWalletMsgSuccess(result: WalletBean)
    }

    interface Presenter : IPresenter<View> {
        fun getTradignRecord(tradingRecordMap: Map<String, String>)
        fun putWalletPasswork(userId: String, passwd: String)
        fun getWalletMsg(userId: String)
    }

}
