/*
 * Holds a response: status code, nullable message and a village list.
 */
package com.dorvelio.xqwk.bean

data class IdentificationCityVillages(
    var code: Int,
    var msg: String?,
    var data: Data
) {
    data class Data(var villages: List<IdentificationGetVillagesBean>)
}
