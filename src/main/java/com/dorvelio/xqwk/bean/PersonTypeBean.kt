/*
 * Same shape as PersonIdentifyTypeBean, but code, msg and person_type are read-only vals here.
 */
package com.dorvelio.xqwk.bean

data class PersonTypeBean(
    val code: Int,
    val msg: String,
    val person_type: List<TypeBean>
) {
    data class TypeBean(
        var type_id: Int,
        var type_name: String
    )
}
