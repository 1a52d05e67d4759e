/*
 * Sectioned entry for prepaid monthly card info: header rows carry a title and an isMore flag,
 * content rows wrap a nullable monthly info bean.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.SectionEntity
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean

class MonthCardPrepaidRcySection : SectionEntity<MonthCardPrepaidBean.DataBean.CarlistBean.MonthlyinfoBean> {

    var isMore: Boolean = false

    constructor(isHeader: Boolean, header: String, isShow: Boolean) : super(isHeader, header) {
        isMore = isShow
    }
    /**
     * isMore stays false on content rows.
     */
    constructor(t: MonthCardPrepaidBean.DataBean.CarlistBean.MonthlyinfoBean?) : super(t) {}
}
