/*
 * Carries a code, a message and one nested notification's type, title, text and creation time.
 */
package com.dorvelio.xqwk.bean

data class NotifitcationContentBean(val code : Int , val content : ContentBean, val msg : String){
    data class ContentBean(val messagetype: String, val title: String,
                           val content: String, val createtime: String)
}
