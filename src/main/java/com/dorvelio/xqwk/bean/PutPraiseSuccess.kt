/*
 * Holds a code, msg, praisestatus, a string uid and praisecount, all mutable.
 */
package com.dorvelio.xqwk.bean

data class PutPraiseSuccess(
        var code: Int,
        var msg: String,
        var praisestatus: Int,
        var uid: String,
        var praisecount: Int
)
