/*
 * Factory that returns a new IO-to-main-thread transformer typed for the caller's stream.
 */
package com.hazz.kotlinmvp.rx.scheduler

object SchedulerUtils {

    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }

}
