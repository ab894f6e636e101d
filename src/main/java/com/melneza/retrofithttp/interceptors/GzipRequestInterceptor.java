/*
 * Rewrites each request that has a body so the body is sent gzip-compressed, streamed through a
 * GzipSink as OkHttp writes the request.
 */
package com.melneza.retrofithttp.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/** Compresses each request body with gzip, unless it is already encoded. */
public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Requests without a body, or already carrying a Content-Encoding header, pass through
        // untouched, so nothing is compressed twice.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        RequestBody body = original.body();
        RequestBody gzipped = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is unknown until written, so -1 tells OkHttp the length is
                // unknown.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes it and writes the gzip trailer; without this the
                // body would end as a truncated stream.
                gzipSink.close();
            }
        };
        return chain.proceed(original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzipped)
                .build());
    }
}
