/*
 * Two-level tree: a code and msg envelope carries a list of RevertBean entries, and each entry
 * nests its own list of Revert_2Bean entries.
 */
package com.dorvelio.xqwk.bean

data class RevertListBean(
        val code:Int,
        val msg:String,
        val revert:List<RevertBean>
) {

    data class RevertBean(
            val uid_revert :String,
            val nick_revert :String,
            val user_icon_rvert :String,
            val mystatus_revert :Int,
            val content_revert :String,
            val createtime_revert:String,
            val revert_2 :List<Revert_2Bean>
    )
    {
        /**
         * Second-level entry whose fields mirror RevertBean's with a _revert_2 suffix; it holds no
         * nested list, so the tree stops here.
         */
        data class Revert_2Bean(
                val mystatus_revert_2:Int,
                val uid_revert_2 :String,
                val nick_revert_2:String,
                val user_icon_revert_2:String,
                val content_revert_2:String,
                val createtime_revert_2:String
        )
    }
}
