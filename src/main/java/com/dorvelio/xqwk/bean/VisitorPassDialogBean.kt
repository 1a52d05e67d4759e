package com.dorvelio.xqwk.bean

import java.io.Serializable

/**
 * 访客通行证
 * **/
class VisitorPassDialogBean(
    var passportId: String, //通行证编号
    var roomName: String, //房间信息
    var guestName: String, //访客姓名
    var guestNumber: String, //人数
    var carno: String, //车牌号
    var passwd: String, //通行码
    var endTime: String, //结束时间
    var createTime: String //创建时间

):Serializable
