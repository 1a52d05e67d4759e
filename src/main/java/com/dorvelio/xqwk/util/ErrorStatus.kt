/*
 * Integer status codes for request outcomes: 0 for success, 401 for token errors and 1002 to 1005
 * for other failures.
 */
package com.dorvelio.xqwk.util

object ErrorStatus{
    /**
     * 请求成功
     */
    @JvmField
    val  SUCCESS=0

//    网络请求失败
    /**
     * 未知原因
     */
    @JvmField
    val  UNKNOWN_ERROR=1002
    /**
     * 服务器繁忙
     */
    @JvmField
    val SERVER_ERROR=1003
    /**
     * Token error
     */
    val TOKEN_ERROR=401
    /**
     * 网络错误
     */
    @JvmField
    val NETWORK_ERROR=1004
    /**
     * 接口错误
     */
    @JvmField
    val API_ERROR=1005

}
