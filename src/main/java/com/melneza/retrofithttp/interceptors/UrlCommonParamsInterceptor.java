/*
 * Rewrites each request URL to carry the manager's common parameters, plus yid and user_id from
 * the given config.
 */
package com.melneza.retrofithttp.interceptors;

import com.melneza.retrofithttp.ConfigInterface;
import com.melneza.retrofithttp.RetrofitHttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds the manager's common parameters, the y-id and the user id to every request's URL. */
public class UrlCommonParamsInterceptor implements Interceptor {
    private final ConfigInterface config;

    public UrlCommonParamsInterceptor(ConfigInterface config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl.Builder url = chain.request().url().newBuilder();
        for (Map.Entry<String, String> param : RetrofitHttpManager.getInstance().getCommonParams().entrySet()) {
            // setQueryParameter replaces every existing value of that name, so a name already in
            // the URL ends up with the common value.
            url.setQueryParameter(param.getKey(), param.getValue());
        }
        // Set after the common parameters, so these win over a common parameter of the same name.
        url.setQueryParameter("yid", config.getYId());
        url.setQueryParameter("user_id", config.getUserId());
        return chain.proceed(chain.request().newBuilder().url(url.build()).build());
    }
}
