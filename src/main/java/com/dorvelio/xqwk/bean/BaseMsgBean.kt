/*
 * Generic response with untyped data; code is -1 unless set.
 */
package com.dorvelio.xqwk.bean

data class BaseMsgBean(
    var data: Any?,
    var code: Int=-1,
    var msg: String=""
)
