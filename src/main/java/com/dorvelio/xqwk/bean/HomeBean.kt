/*
 * Holds a named item with a resource id, where id defaults to 0 when omitted.
 */
package com.dorvelio.xqwk.bean

data class HomeBean(var name: String, var idRes: Int, var id: Int = 0)
