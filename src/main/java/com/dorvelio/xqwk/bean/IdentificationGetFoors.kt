/*
 * Wraps a floor-list response; unlike the village response, msg is non-null.
 */
package com.dorvelio.xqwk.bean

data class IdentificationGetFoors(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val floors: List<IdentificationGetFoorsBean>
    )
}
