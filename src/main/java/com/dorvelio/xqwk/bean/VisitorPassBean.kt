package com.dorvelio.xqwk.bean

data class VisitorPassBean(
    val code: Int, //返回码
    val msg: String, //返回描述
    val passportList: List<PassportListBean>
){
    /**
     * guestNumber is Int here but String in VisitorPassDialogBean, so copying across needs a
     * conversion.
     */
    data class PassportListBean(
        val passportId: String, //通行证编号
        val roomName: String, //房间信息
        val guestName: String, //访客姓名
        val guestNumber: Int, //人数
        val carno: String, //车牌号
        val passwd: String, //通行码
        val endTime: String, //结束时间
        val createTime: String, //创建时间
        val status: Int //状态码
    )
}
