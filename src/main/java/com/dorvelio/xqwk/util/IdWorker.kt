/*
 * Makes 64-bit ids by packing elapsed milliseconds, data-centre id, worker id and a
 * per-millisecond counter into one Long. nextId carries the last timestamp and counter from call
 * to call. getFlowIdWorkerInstance hands out one shared instance built with ids 1 and 1.
 */
package com.dorvelio.xqwk.util

/**
 * Snowflake id generator: 41 bits of milliseconds since [twepoch], 5 bits data centre, 5 bits
 * worker, 12 bits sequence. Ids from one instance always grow.
 */
class IdWorker(private val workerId: Long, private val datacenterId: Long) {

    private var sequence = 0L
    private var lastTimestamp = -1L

    init {
        // Each id must fit in 5 bits, so 0..31: maxWorkerId is -1 xor (-1 shl 5) = 31.
        require(workerId in 0..maxWorkerId) { "worker Id can't be greater than $maxWorkerId or less than 0" }
        require(datacenterId in 0..maxDatacenterId) { "datacenter Id can't be greater than $maxDatacenterId or less than 0" }
    }

    /**
     * Synchronized because sequence and lastTimestamp are read and written together, so two
     * threads calling one instance never get the same timestamp and sequence pair.
     */
    @Synchronized
    fun nextId(): Long {
        var timestamp = System.currentTimeMillis()
        if (timestamp < lastTimestamp) {
            // Throws rather than risk repeating ids already issued for a later millisecond.
            throw RuntimeException("Clock moved backwards. Refusing to generate id for ${lastTimestamp - timestamp} milliseconds")
        }
        if (lastTimestamp == timestamp) {
            // Within one millisecond the counter runs up to 4095; the next increment masks to 0,
            // and the loop then waits until the clock passes that millisecond.
            sequence = (sequence + 1) and sequenceMask
            if (sequence == 0L) {
                while (timestamp <= lastTimestamp) timestamp = System.currentTimeMillis()
            }
        } else {
            sequence = 0L
        }
        lastTimestamp = timestamp
        // The shifts are 22, 17 and 12. With timestamp − twepoch = 5, data centre 1, worker 1 and
        // sequence 0, the id is 20971520 + 131072 + 4096 = 21106688.
        return ((timestamp - twepoch) shl timestampLeftShift.toInt()) or
                (datacenterId shl datacenterIdShift.toInt()) or
                (workerId shl workerIdShift.toInt()) or
                sequence
    }

    companion object {
        private const val twepoch = 1288834974657L
        private const val workerIdBits = 5L
        private const val datacenterIdBits = 5L
        private const val maxWorkerId = -1L xor (-1L shl workerIdBits.toInt())
        private const val maxDatacenterId = -1L xor (-1L shl datacenterIdBits.toInt())
        private const val sequenceBits = 12L
        private const val workerIdShift = sequenceBits
        private const val datacenterIdShift = sequenceBits + workerIdBits
        private const val timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits
        private const val sequenceMask = -1L xor (-1L shl sequenceBits.toInt())

        private val flowIdWorker = IdWorker(1, 1)

        @JvmStatic
        fun getFlowIdWorkerInstance(): IdWorker = flowIdWorker
    }
}
