/*
 * Holds two lists of room occupants: one whose entries carry separate owner and user identity
 * image lists, and one of certified entries that add an expiry time string and an integer status.
 */
package com.dorvelio.xqwk.bean

data class ImpowerItemMessageBean(val authstr: List<AuthstrBean>,
                                  val certified: List<CertifiedBean>) {

    /**
     * Both image lists are plain string lists with no size rule, so either may be empty.
     */
    data class AuthstrBean(val id: String,
                           val name: String,
                           val mobile: String,
                           val room: String,
                           val card_image_owner: List<String>,//拥有者身份认证图片
                           val card_image_other: List<String>)//使用者身份认证图片

    data class CertifiedBean(val id: String,
                             val name: String,
                             val mobile: String,
                             val room: String,
                             val endtime: String,//		到期时间
                             val whocheck: Int)//		不同状态
}
