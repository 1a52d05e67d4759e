/*
 * Callback for download progress that receives cumulative bytes read, the total length and an
 * end-of-stream flag.
 */
package com.dorvelio.xqwk.network.download

interface DownloadProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
