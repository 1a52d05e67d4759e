/*
 * Groups the shopping cart, goods and order requests. Each method hands its arguments unchanged to
 * the same-named RetrofitManager.service call, applies SchedulerUtils.ioToMain() and returns the
 * resulting Observable without subscribing. No fields are held, so calls may come in any order,
 * and the caller owns subscription and disposal.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.GoodsMessageBean
import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.bean.OrderSuccessBean
import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.RequestBody

class ShoppingModel {
    fun getShoppingCartMessage(userId: String): Observable<ShoppingCartBean> {
        return RetrofitManager.service.getShoppingCartMessage(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The goods id travels as its own argument next to the map of further fields, and the service
     * declaration sets which keys that map needs.
     */
    fun changeShoppingNumber(goodsID: String, changeShoppingNumberMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.changeShoppingNumber(goodsID, changeShoppingNumberMap)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes only the user id, whereas deleteShopping below removes a single goods entry.
     */
    fun deleteShoppingAll(userId: String): Observable<UserMessageSetSuccess> {
        return   RetrofitManager.service.deleteShoppingAll(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun deleteShopping(goodsID: String, deleteShoppingMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.deleteShopping(goodsID, deleteShoppingMap)
                .compose(SchedulerUtils.ioToMain())
    }

    fun addShoppingCart(addShoppingCartMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.addShoppingCart(addShoppingCartMap)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getGoodsMessage(userId: String): Observable<GoodsMessageBean> {
        return RetrofitManager.service.getGoodsMessage(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The order goes as a prebuilt RequestBody rather than a map, so the caller encodes the
     * payload.
     */
    fun putOrder(putOrderMap: RequestBody): Observable<OrderSuccessBean> {
        return RetrofitManager.service.putOrder(putOrderMap)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getOrderMessage(userId: String): Observable<OrderMessageBean> {
        return RetrofitManager.service.getOrderMessage(userId)
                .compose(SchedulerUtils.ioToMain())
    }


}
