/*
 * Response holding a status code, message, count and a list of banners, each pairing an image URL
 * with a web URL.
 */
package com.dorvelio.xqwk.bean

data class HomeMessageBean(
    val bannerlist: List<BannerlistBean>,
    val code: Int,
    val count: Int,
    val msg: String
) {
    data class BannerlistBean(
        val id: String,
        val title: String,
        val imageurl: String,
        val weburl: String,
        val createtime: String
    )
}
