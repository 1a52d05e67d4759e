/*
 * Wraps one community publish bean as a multi-type list entry with view type 1031; the other two
 * community items use 1041 and 1051.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.CommunityChatBean

/***
 * community多类型设置item1
 */
class CommunityChatMsgItem : MultiItemEntity {

    lateinit var titleMessage: CommunityChatBean.PublishBean

    override fun getItemType(): Int {
        return 1031
    }
}
