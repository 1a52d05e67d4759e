/*
 * Groups a token and provider with nested community, family and house details; houseId is a String
 * while the other ids are Int.
 */
package com.dorvelio.xqwk.bean

data class RoomWisdomBean(
    var token: String,
    var provider: String,
    var extraAttr: ExtraAttrBean
) {
    data class ExtraAttrBean(
        var communityId: Int,
        var communityName: String,
        var familyId: Int,
        var familyName: String,
        var houseId: String
    )
}
