/*
 * Sectioned list entry for room devices: either a header row with a title string, or a content row
 * holding a nullable device bean.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.SectionEntity
import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean

class LinephoneRoomItemSection : SectionEntity<LinephoneRoomDeviceBean.DataBean.DevicelistBean?> {

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {}
    constructor(t: LinephoneRoomDeviceBean.DataBean.DevicelistBean?) : super(t) {}
}
