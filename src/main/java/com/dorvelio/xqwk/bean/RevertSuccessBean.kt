/*
 * Response envelope of code and msg plus one revertCount integer; Kotlin's data class generates
 * equality and copy.
 */
package com.dorvelio.xqwk.bean

data class RevertSuccessBean (
        val code : Int,
        val msg :String,
        val revertCount:Int
        )
