/*
 * Holds a code, a message and one nested InhabitantOptionBean whose four fields, idcard through
 * health_info, are all plain integers.
 */
package com.dorvelio.xqwk.bean

data class PersonIdentifyshowBean(
    var code: Int,
    var msg: String,
    var inhabitant_option: InhabitantOptionBean
) {
    data class InhabitantOptionBean(
        var idcard: Int,
        var house_image: Int,
        var face_image: Int,
        var health_info: Int
    )

}
