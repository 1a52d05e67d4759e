/*
 * Response wrapper: code and msg, plus data holding a list of building records.
 */
package com.dorvelio.xqwk.bean

data class IdentificathionBuding(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val buildings: List<IdentifaicationBuildingsBean>
    )
}
