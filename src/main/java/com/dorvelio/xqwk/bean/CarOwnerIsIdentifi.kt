package com.dorvelio.xqwk.bean

//   用户是否已经提交过身份证 或者审核过了
class CarOwnerIsIdentifi(
    val code:  String,
    val datacode: Int,
    val msg: String
)
