/*
 * Holds a reply's status code and a nullable message, with no other payload.
 */
package com.dorvelio.xqwk.bean

data class LoginGetAuthCode(
    var code: Int, var msg: String?

)
