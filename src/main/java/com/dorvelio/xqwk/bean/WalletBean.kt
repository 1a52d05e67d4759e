/*
 * Models a wallet reply: a return code and message wrapping the balance and password status.
 */
package com.dorvelio.xqwk.bean

data class WalletBean(
    val code: Int, //返回码
    val msg: String, //返回描述
    val walletinfo: WalletinfoBean
) {
    data class WalletinfoBean(
        val wallet_balance: String, //钱包余额
        val wallet_passwd_status: Int //钱包密码状态
    )
}
