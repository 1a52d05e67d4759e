/*
 * Serializable response model that nests a car list inside a data object, next to the code,
 * datacode and message fields.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class CarIdentificationBean(
    val code: Int,
    val data: DataBean,
    val datacode: Int,
    val msg: String
) : Serializable {
    data class DataBean(
        val carlist: List<CarlistBean>
    ) : Serializable {
        /**
         * One car entry with its id, plate number and status.
         */
        data class CarlistBean(
            val carid: Int,
            val carno: String,   //成功身份证认证时的 车牌号
            val status: Int
        ) : Serializable
    }
}
