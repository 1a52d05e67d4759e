/*
 * Holds a string response code, message and nested access token with expiry.
 */
package com.dorvelio.xqwk.bean

data class MonitorTokenBean(val data: DataBean, val code: String, val msg: String) {
    data class DataBean(val accessToken: String, val expireTime: String)
}
