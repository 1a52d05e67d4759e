/*
 * Wraps one community publish bean as a multi-type list entry that reports view type 1041 to the
 * adapter.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.CommunityChatBean

/**
 * community多类型设置item2
 */
class CommunityChatMarketItem : MultiItemEntity {

    /**
     * Lateinit, so reading it before it is assigned throws.
     */
    lateinit var msgItem: CommunityChatBean.PublishBean

    override fun getItemType(): Int {
        return 1041
    }
}
