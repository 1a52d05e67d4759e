/*
 * Wraps a result code and message around a list of person entries.
 */
package com.dorvelio.xqwk.bean

data class ImpowerMessageBean(
        val code: Int,
        val msg: String,
        val myhome_personlist: List<MyhomePersonlist>
)
