/*
 * Holds a response made of a numeric code, a message and a list of repair orders, each order
 * nesting one worker and one report object. The order class and both nested classes implement
 * Serializable, while the outer response class does not.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

class RepairMessageBean(val code: Int,
                        val msg: String,
                        val myRepairsList: List<MyRepairsListBean>) {

    /**
     * These are plain classes, not data classes, so equality is by identity; status is the only
     * var here, so it can change after construction.
     */
    class MyRepairsListBean(
            val orderid: String,
            val roomUuid: String,
            val roomName: String,
            val content: String,
            val contacts: String,
            val mobile: String,
            var status: String,
            val voice: String,
            val voiceLength: String,
            val beginTime: String,
            val createTime: String,
            val worker: WorkerListBean,
            val report: ReportListBean,
            val repairs_type: String,
            val imagesUrl: List<String>
    ) : Serializable {

        class WorkerListBean(
                val workerName: String,
                val workerMobile: String,
                val workerReport: String,
                val cost: Double) : Serializable

        class ReportListBean(
                val reportStar: String,
                val reportContent: String
        ) : Serializable
    }

}
