/*
 * Models a prepaid month-card response as nested lists: each car has a status and a list of
 * monthly entries for each parking lot.
 */
package com.dorvelio.xqwk.bean

/**
 *{"msg":"success","code":0,"data":{"carlist":[{"carno":"...","monthlyinfo":[{"carno":"...","parkid":3896,"parkingname":"...","indate":"2022/01/12","months":[1,2,3],"fees":"81.00"}],"status":1}]}}
 */
class MonthCardPrepaidBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val carlist: List<CarlistBean>
    ) {
        data class CarlistBean(
            val carno: String,
            val status: Int,
            val monthlyinfo: List<MonthlyinfoBean>
        ) {
            /**
             * Each entry repeats its parent car's number, keeps the date and fee as strings, and
             * lists the months as integers.
             */
            data class MonthlyinfoBean(
                val carno: String,
                val parkid: Int,
                val parkingname: String,
                val indate: String,
                val months: List<Int>,
                val fees: String //支付金额
            )
        }
    }
}
