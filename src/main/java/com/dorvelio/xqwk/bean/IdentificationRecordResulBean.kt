/*
 * Holds a parsed result with a numeric code, a message and a nested DataBean that carries the list
 * of identification records.
 */
package com.dorvelio.xqwk.bean

/**
 * code : 0
 * msg : 数据集返回成功
 * data : {"identificationrecord":[...]}
 */
data class IdentificationRecordResulBean(val code: Int,
                                         val data: DataBean,
                                         val msg: String) {

    /**
     * Wraps the record list under the identificationrecord key shown in the sample above.
     */
    data class DataBean(val identificationrecord: List<IdentificationrecordBean>)
}
