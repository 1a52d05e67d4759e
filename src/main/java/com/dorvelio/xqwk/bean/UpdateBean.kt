/*
 * Holds an app update check response: a code, a message and update info with the latest version,
 * download URL and status flags.
 */
package com.dorvelio.xqwk.bean

data class UpdateBean(
    val code: Int,
    val msg: String,
    val updateinfo: UpdateinfoBean
) {
    data class UpdateinfoBean(
        val updateStatus: Int,
        val lastVersion: String,
        val mustUpdate: Int,
        val appUrl: String,
        val updateInfo: String
    )
}
