/*
 * Holds a status code, a nullable message and a nested user profile, grouped as one tree of data
 * classes.
 */
package com.dorvelio.xqwk.bean

data class UserMessage (
    var code:Int,
    var data: Data,
    var msg: String?
){
    data class Data(
        var userinfo: Userinfo
    )
   {
       /**
        * Every profile field is a nullable String, so each one may be missing.
        */
       data class Userinfo(
       var userid:String?,
       var nick:String?,
       var sex:String?,
       var mobile:String?,
       var jobs:String?,
       var marital:String?,
       var interest:String?,
       var icon:String?
   )}

}
