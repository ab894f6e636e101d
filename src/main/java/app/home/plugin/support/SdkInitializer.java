/*
 * Configures the shared RetrofitHttpManager for the app's API: a 60 s read timeout and a 60 s
 * connect timeout (60000 ms each), 3 retries with 500 as the delay increase, a base URL, empty
 * common headers and params, and three interceptors added in the order gzip, header, URL params.
 * The URL-params interceptor reads its values through the ConfigInterface given here. Those values
 * are computed again on each call, so a user who signs in later is picked up without running init
 * again.
 */
package app.home.plugin.support;

import android.app.Application;

import com.melneza.retrofithttp.ConfigInterface;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.interceptors.GzipRequestInterceptor;
import com.melneza.retrofithttp.interceptors.HttpHeaderInterceptor;
import com.melneza.retrofithttp.interceptors.UrlCommonParamsInterceptor;
import com.melneza.retrofithttp.model.HttpHeaders;
import com.melneza.retrofithttp.model.HttpParams;
import com.welsatra.android.GameApplication;
import com.g.is.UserInfo;

public class SdkInitializer {
    public static void init(Application application) {
        // init must run before getInstance() is configured below.
        RetrofitHttpManager.init(application);
        RetrofitHttpManager.getInstance()
                .debug("RetrofitHttpManager", false)
                .setReadTimeOut(60000L)
                .setConnectTimeout(60000L)
                .setRetryCount(3)
                .setRetryIncreaseDelay(500)
                .setBaseUrl("https://api.app.example/")
                .addCommonHeaders(new HttpHeaders())
                .addCommonParams(new HttpParams())
                .addInterceptor(new GzipRequestInterceptor())
                //设置请求头拦截器
                .addInterceptor(new HttpHeaderInterceptor())
                //设置URL公共参数拦截器
                .addInterceptor(new UrlCommonParamsInterceptor(new ConfigInterface() {
                    @Override
                    public String getYId() {
                        // Always sends an empty value for this field.
                        return "";
                    }

                    @Override
                    public String getUserId() {
                        try {
                            // Parses GameApplication.userJson on every call. A null userJson makes
                            // fromJson return null, and the getUserId call then throws; that, like
                            // malformed JSON, ends in the catch and gives "".
                            return UserInfo.fromJson(GameApplication.userJson).getUserId();
                        } catch (Exception e) {
                            return "";
                        }
                    }
                }));
    }
}
