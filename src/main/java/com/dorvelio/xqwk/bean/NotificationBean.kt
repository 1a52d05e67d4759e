package com.dorvelio.xqwk.bean

/**
 * 通知数据类
 *
 * 字段说明：
 * - code: 响应代码
 * - messagelist: 通知消息列表
 * - messageid: 消息唯一标识
 * - messagetype: 消息类型
 * - contentid: 内容标识
 * - title: 消息标题
 * - createtime: 创建时间
 * - status: 消息状态
 * - msg: 服务器返回的消息描述
 */
data class NotificationBean(
    val `code`: Int,
    val messagelist: List<MessagelistBean>,
    val msg: String
) {
    /**
     * status is the only mutable field; changing it alters equals and hashCode, so don't mutate
     * entries held in hashed sets or as map keys.
     */
    data class MessagelistBean(
        val messageid: Int,
        val messagetype: String,
        val title: String,
        val contentid: Int,
        val createtime: String,
        var status: String
    )
}
