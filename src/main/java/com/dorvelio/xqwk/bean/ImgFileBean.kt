package com.dorvelio.xqwk.bean

/**
 * code : 0
 * msg : 文件上传成功
 */
data class ImgFileBean(val code:Int,
                       val file_url:String,
                       val filename:String,
                       val msg:String)
