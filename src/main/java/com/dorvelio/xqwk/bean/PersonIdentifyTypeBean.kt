/*
 * Holds a code, a message and a list of nested TypeBean entries, each pairing an integer type_id
 * with a type_name.
 */
package com.dorvelio.xqwk.bean

data class PersonIdentifyTypeBean(
    var code: Int,
    var msg: String,
    var person_type: List<TypeBean>
) {
    data class TypeBean(
        var type_id: Int,
        var type_name: String
    )
}
