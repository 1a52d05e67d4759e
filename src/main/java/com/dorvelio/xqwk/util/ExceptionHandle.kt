/*
 * Sorts a request's Throwable into one of several cases in a fixed order, stores the message and
 * code in the two shared fields, and returns the message. Callers that want the code read
 * errorCode after the call. Since the fields are shared, the most recent call decides both of
 * them.
 */
package com.dorvelio.xqwk.util

import com.google.gson.JsonParseException
import com.orhanobut.logger.Logger
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a request's Throwable into the message shown to the user; errorCode keeps the matching
 * ErrorStatus code of the last call (401 for an expired login).
 */
object ExceptionHandle {

    /**
     * These hold their initial values until the first call.
     */
    var errorCode = ErrorStatus.UNKNOWN_ERROR
    var errorMsg = "请求失败，请稍后重试"

    fun handleException(e: Throwable): String {
        Logger.e("ExceptionHandle: $e")
        // This check must come before the general HttpException branch; otherwise the token code
        // would be reported as a server error.
        if (e is HttpException && e.code() == ErrorStatus.TOKEN_ERROR) {
            errorMsg = "登录过时，请重新登录"
            errorCode = ErrorStatus.TOKEN_ERROR
        } else if (e is SocketTimeoutException || e is ConnectException || e is UnknownHostException) {
            errorMsg = "网络连接异常"
            errorCode = ErrorStatus.NETWORK_ERROR
        } else if (e is HttpException) {
            errorMsg = "服务器繁忙"
            errorCode = ErrorStatus.SERVER_ERROR
        } else if (e is JsonParseException || e is JSONException || e is ParseException) {
            errorMsg = "数据解析异常"
            errorCode = ErrorStatus.SERVER_ERROR
        } else if (e is ApiException) {
            errorMsg = e.message.toString()
            // An ApiException without its own code is reported with API_ERROR.
            errorCode = e.code ?: ErrorStatus.API_ERROR
        } else if (e is IllegalArgumentException) {
            errorMsg = "参数错误"
            errorCode = ErrorStatus.SERVER_ERROR
        } else {
            errorMsg = "未知错误，可能抛锚了吧~"
            errorCode = ErrorStatus.UNKNOWN_ERROR
        }
        return errorMsg
    }
}
