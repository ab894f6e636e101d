/*
 * Copies every common header from RetrofitHttpManager onto each outgoing request.
 */
package com.melneza.retrofithttp.interceptors;

import com.melneza.retrofithttp.RetrofitHttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the manager's common headers to every request. */
public class HttpHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Map.Entry<String, String> header : RetrofitHttpManager.getInstance().getCommonHeaders().entrySet()) {
            // header replaces any header of that name already on the request, so the common value
            // wins.
            request.header(header.getKey(), header.getValue());
        }
        return chain.proceed(request.build());
    }
}
