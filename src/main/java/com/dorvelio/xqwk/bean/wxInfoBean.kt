package com.dorvelio.xqwk.bean

/**
 * The WeChat profile v1/login/wx returns (code 2) for an account not yet bound to a phone.
 */
data class wxInfoBean(var wx_userinfo: Wx_userinfo) {
    data class Wx_userinfo(
            var openid: String,
            var nickname: String,
            var sex: Any?,
            var headimgurl: String,
            var unionid: String
    )
}
