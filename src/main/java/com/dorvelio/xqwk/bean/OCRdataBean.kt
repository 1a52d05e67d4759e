/*
 * Immutable data classes model one OCR response as a nested tree: the top level holds errno, msg
 * and data, data holds a count and the recognized fields, and each field wraps its text in words.
 * Nothing here parses or validates, and callers read a value through
 * data.words_result.<field>.words.
 */
package com.dorvelio.xqwk.bean

data class OCRdataBean(
    val errno: Int,
    val msg: String,
    val data: DataBean
) {
    /**
     * words_result_num is stored as received and is never checked against the ten fields of
     * words_result.
     */
    data class DataBean(
        val words_result_num: Int,
        val words_result: Words_resultBean
    ) {
        // Property names match the keys of the OCR response JSON
        data class Words_resultBean(
            val 品牌型号: 品牌型号Bean,
            val 发证日期: 发证日期Bean,
            val 使用性质: 使用性质Bean,
            val 发动机号码: 发动机号码Bean,
            val 号牌号码: 号牌号码Bean,
            val 所有人: 所有人Bean,
            val 住址: 住址Bean,
            val 注册日期: 注册日期Bean,
            val 车辆识别代号: 车辆识别代号Bean,
            val 车辆类型: 车辆类型Bean
        ) {
            /**
             * All ten field classes share this one-property shape, so equality between two
             * instances compares only the words text.
             */
            data class 品牌型号Bean(
                val words: String
            )

            data class 发证日期Bean(
                val words: String
            )

            data class 使用性质Bean(
                val words: String
            )

            data class 发动机号码Bean(
                val words: String
            )

            data class 号牌号码Bean(
                val words: String
            )

            data class 所有人Bean(
                val words: String
            )

            data class 住址Bean(
                val words: String
            )

            data class 注册日期Bean(
                val words: String
            )

            data class 车辆识别代号Bean(
                val words: String
            )

            data class 车辆类型Bean(
                val words: String
            )
        }
    }
}
