/*
 * Wraps an OkHttp response body so that reading it reports download progress. Length and media
 * type pass straight through. source() lazily builds one buffered source over a counting
 * ForwardingSource, and every read pushes the running total to the optional listener.
 */
package com.dorvelio.xqwk.network.download

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class DownloadProgressResponseBody(private val responseBody: ResponseBody, private val progressListener: DownloadProgressListener?) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentLength() = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * The source is cached so that repeated calls return the same one; building a new wrapper
     * would restart the count at zero.
     */
    override fun source(): BufferedSource? {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()))
        }
        return bufferedSource
    }

    private fun source(upstream: Source): Source {
        return object : ForwardingSource(upstream) {
            var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // End of stream (-1) adds nothing to the total. For example, reads of 8192 and
                // then 2000, followed by -1, report 8192, then 10192, then 10192 with done set to
                // true.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                progressListener?.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
