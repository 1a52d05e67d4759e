/*
 * Holds a string code and a message; only msg may be null.
 */
package com.dorvelio.xqwk.bean

data class SuccessDeviceBean(
    var code: String,
    var msg: String?
)
