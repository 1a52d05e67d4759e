/*
 * Holds a token and user id with defaults; userid is an Int here but a String in
 * LoginResponse.Data.
 */
package com.dorvelio.xqwk.bean

data class LoginResponseBean(
    var token: String = "",
    var userid: Int = 0
)
