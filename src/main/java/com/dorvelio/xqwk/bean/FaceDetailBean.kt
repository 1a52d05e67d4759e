/*
 * A Serializable record of a face entry's status, image URL, room and user details.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class FaceDetailBean(
    var faceStatus: Int,
    var faceUrl: String,
    var roomName: String,
    var roomUuid: String,
    var userName: String,
    var roomPhone: String,

    ) : Serializable
