/*
 * Collects HTTP client settings through chained setters: timeouts, interceptors, retry values, a
 * base URL, and common headers and parameters. The interceptors in this package read the common
 * headers and parameters through getInstance at request time. So init must run before any request,
 * and changes to the maps after set-up reach later requests.
 */
package com.melneza.retrofithttp;

import android.app.Application;
import android.util.Log;

import com.melneza.retrofithttp.model.HttpHeaders;
import com.melneza.retrofithttp.model.HttpParams;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** The app's HTTP client set-up over OkHttp. init starts a new set-up each time. */
public class RetrofitHttpManager {
    /**
     * Null until init runs; each init replaces it, so settings chained on an earlier instance are
     * lost.
     */
    private static RetrofitHttpManager instance;
    private final Application application;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final HttpParams commonParams = new HttpParams();
    private String baseUrl;
    private int retryCount;
    private int retryIncreaseDelay;

    private RetrofitHttpManager(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new RetrofitHttpManager(application);
    }

    public static RetrofitHttpManager getInstance() {
        return instance;
    }

    public RetrofitHttpManager debug(String tag, boolean debug) {
        if (debug) {
            // Adds a logging interceptor only when debug is true; every such call adds one more,
            // so calling it twice logs each request twice.
            builder.addInterceptor(chain -> {
                Log.d(tag, chain.request().toString());
                return chain.proceed(chain.request());
            });
        }
        return this;
    }

    public RetrofitHttpManager setReadTimeOut(long millis) {
        // Passed to OkHttp in milliseconds, where 0 means no timeout.
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public RetrofitHttpManager setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public RetrofitHttpManager setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RetrofitHttpManager setRetryIncreaseDelay(int millis) {
        this.retryIncreaseDelay = millis;
        return this;
    }

    public RetrofitHttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RetrofitHttpManager addCommonHeaders(HttpHeaders headers) {
        // putAll overwrites keys already present, so a later header of the same name wins;
        // addCommonParams works the same way.
        commonHeaders.putAll(headers);
        return this;
    }

    public RetrofitHttpManager addCommonParams(HttpParams params) {
        commonParams.putAll(params);
        return this;
    }

    public RetrofitHttpManager addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }
}
