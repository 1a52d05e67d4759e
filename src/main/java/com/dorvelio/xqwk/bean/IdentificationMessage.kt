/*
 * Carries a user's identification details and a room uuid in mutable, non-null fields.
 */
package com.dorvelio.xqwk.bean

data class IdentificationMessage(
    var userid: String,
    var type: String,
    var username: String,
    var ownername: String,
    var ownermobile: String,
    var roomuuid: String
)
