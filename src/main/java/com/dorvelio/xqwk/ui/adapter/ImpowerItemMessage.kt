/*
 * Wraps a household member together with the row type that ImpowerAdapter uses to pick a layout.
 */
package com.dorvelio.xqwk.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.MyhomePersonlist

class ImpowerItemMessage(var type: Int, Impower: MyhomePersonlist) : MultiItemEntity {
    var impower: MyhomePersonlist? = Impower

    override fun getItemType(): Int {
        return type
    }

}
