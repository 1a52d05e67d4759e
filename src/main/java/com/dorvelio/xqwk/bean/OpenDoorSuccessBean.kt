/*
 * Holds a response code, a message and an integer machine_online value.
 */
package com.dorvelio.xqwk.bean

data class OpenDoorSuccessBean(
        val code : Int,
        val msg : String,
        val machine_online : Int
)
