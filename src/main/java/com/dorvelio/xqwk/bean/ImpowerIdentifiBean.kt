/*
 * Holds a result with a code, a message and a list of rooms, each a uuid paired with a room name.
 */
package com.dorvelio.xqwk.bean

/**
 * code : 0
 * msg : 数据集返回成功
 * myroomlist : [{"roomuuid":"qw","roomname":"d"}]
 */
data class ImpowerIdentifiBean(val code: Int,
                               val msg: String,
                               val myroomlist: List<MyroomlistBean>) {

    /**
     * Pairs a room's uuid with its name, as in the sample myroomlist entry.
     */
    data class MyroomlistBean(val roomuuid: String,val roomname:String)
}
