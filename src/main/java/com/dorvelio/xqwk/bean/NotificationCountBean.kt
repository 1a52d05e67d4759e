/*
 * Carries a notification count alongside a numeric code and message.
 */
package com.dorvelio.xqwk.bean

data class NotificationCountBean(val code : Int , val count : Int, val msg : String)
