package com.dorvelio.xqwk.message

/**
 * 推送服务的token
 */
class EvenPushToken(var   token: String,var brand :String) {
}
