/*
 * Pairs four shopping-cart requests with success-only View callbacks: loading a user's cart,
 * deleting one goods entry, deleting all entries for a user, and changing a goods entry's number.
 * The deletions and the number change all report UserMessageSetSuccess and are told apart by which
 * callback is called.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface ShoppingCartView{
    interface View : IBaseView{
        fun getShoppingCartMessageSuccess(result: ShoppingCartBean)
        fun deleteShoppingSuccess(result: UserMessageSetSuccess)
        fun deleteShoppingAllSuccess(result: UserMessageSetSuccess)
        fun changeShoppingNumberSuccess(result: UserMessageSetSuccess)
    }

    interface Presenter : IPresenter<View>{
        fun getShoppingCartMessage(userId:String)
        fun deleteShopping(goodsID:String, deleteShoppingMap: Map<String, String>)
        fun deleteShoppingAll(userId:String)
        fun changeShoppingNumber(goodsID:String, changeShoppingNumberMap: Map<String, String>)
    }
}
