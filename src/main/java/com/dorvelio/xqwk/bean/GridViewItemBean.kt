package com.dorvelio.xqwk.bean

//grid Item 类
class GridViewItemBean(
    var iconName: String,
    var ImgId: Int,
    var isGone: Boolean
) {

}
