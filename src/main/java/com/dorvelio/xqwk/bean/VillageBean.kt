/*
 * Holds a response whose villageName is a list of id and name pairs.
 */
package com.dorvelio.xqwk.bean

class VillageBean(
    val code: Int,
    val msg: String,
    val villageName: List<VillageNameBean>
) {
    data class VillageNameBean(
        val villageID: Int,
        val villageName: String
    )
}
