/*
 * Wraps every response body in a counting body, so reading the download reports its size and
 * whole-percent progress to a DownloadListener. The size is reported once, when the body is
 * wrapped, before any bytes are read.
 */
package com.branoro.basecore.ai.b2b.core.update;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载拦截器: 包装响应体,读取时向 DownloadListener 报告总长度与下载百分比
 */
public class DownloadInterceptor implements Interceptor {

    private final DownloadListener listener;

    public DownloadInterceptor(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }

    static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
            if (listener != null) {
                // contentLength is -1 when the server sends no length, and that value is reported
                // as is.
                listener.onStartDownload(body.contentLength());
            }
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // The buffered source is built once and reused, so all reads pass through the same
                // counter.
                source = Okio.buffer(progressSource(body.source()));
            }
            return source;
        }

        private Source progressSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0L;
                int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks the end of the stream and adds nothing to the total.
                    totalRead += read != -1 ? read : 0;
                    long length = body.contentLength();
                    // With an unknown or zero length, no progress is reported.
                    if (listener != null && length > 0) {
                        // For example, 1500 of 2000 bytes gives 75. The listener is called only
                        // when the whole percent changes, and since the total only grows, each
                        // value is sent at most once.
                        int progress = (int) (totalRead * 100 / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                    return read;
                }
            };
        }
    }
}
