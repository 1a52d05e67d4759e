package com.dorvelio.xqwk.bean

//修改用户信息后返回后台数据模板
data class UserMessageSetSuccess(
        var code:Int,
        var msg:String?
)
