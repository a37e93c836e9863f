/*
 * Runs a blocking GET and returns the response with its body wrapped, so every read from that body
 * reports progress to the listener given at construction. Nothing is reported until the caller
 * reads the body. Reports arrive on whichever thread does the reading.
 */
package com.lanravo.storage;

import com.lanravo.LanravoApplicationDelegate;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * GETs a file through the SDK's shared OkHttp client (ETag interceptor and cache) and reports how
 * much of the body has been read as the caller consumes it.
 */
class DownloadProgressHttpClient {

    interface ProgressListener {
        void update(long downloadedBytesSize, long totalBytesSize, boolean complete);
    }

    private final ProgressListener mProgressListener;

    DownloadProgressHttpClient(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    Response get(String url) throws IOException {
        OkHttpClient client = LanravoApplicationDelegate.getOkHttpClient();
        // Without an app-level client a plain one is used, so the request goes out without the
        // shared interceptor and cache.
        if (client == null) {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        // Only the body is swapped; the status, headers and the rest of the response are kept.
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), mProgressListener))
                .build();
    }

    /**
     * Passes the body through, counting the bytes read from it.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody mResponseBody;
        private final ProgressListener mProgressListener;
        private BufferedSource mBufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            mResponseBody = responseBody;
            mProgressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mResponseBody.contentType();
        }

        @Override
        public long contentLength() {
            return mResponseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and reused, so repeated source() calls share one
            // byte count instead of each restarting it at zero.
            if (mBufferedSource == null) {
                mBufferedSource = Okio.buffer(progressSource(mResponseBody.source()));
            }
            return mBufferedSource;
        }

        private Source progressSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks the end of the stream and adds nothing. For example, a
                    // 10000-byte body read as 8192, then 1808, then -1 reports (8192, 10000,
                    // false), then (10000, 10000, false), then (10000, 10000, true).
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    mProgressListener.update(totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
