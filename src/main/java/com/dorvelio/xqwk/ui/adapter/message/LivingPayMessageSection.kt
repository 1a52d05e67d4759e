/*
 * Sectioned entry for monthly bills: a header row holds a title, while a content row wraps one
 * month bean plus the flags that drive its expansion.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.SectionEntity
import com.dorvelio.xqwk.bean.LivingPayBean

class LivingPayMessageSection : SectionEntity<LivingPayBean.BillhouseBean.MonthListBean> {
    var imgChang: Boolean = true
    var itemIsGone: Boolean = true//二级item是否显示
    var headerId: Int = 0//存放需要展开二级items的组别位置

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {}
    //分组分组，头部数据的Id，用来区分那些数据是一组的
    constructor(
        t: LivingPayBean.BillhouseBean.MonthListBean,
        isGone: Boolean,
        headerID: Int,
        imgChange: Boolean
    ) : super(t) {
        // Header rows keep the defaults true, true and 0; content rows take all three values from
        // the caller.
        itemIsGone = isGone
        headerId = headerID
        imgChang = imgChange
    }
}
