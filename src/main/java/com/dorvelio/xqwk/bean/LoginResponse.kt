/*
 * Models a login reply whose data, holding the token and user id, may be null.
 */
package com.dorvelio.xqwk.bean

data class LoginResponse(
    var code: Int,
    var data: Data?,
    var msg: String?
) {
    data class Data(
        var token: String?,
        var userid: String
    )
}
