package com.dorvelio.xqwk.bean

/*
* APP内用户反馈信息
* */
data class FeedbackBean(var code:Int,var msg:String?)
