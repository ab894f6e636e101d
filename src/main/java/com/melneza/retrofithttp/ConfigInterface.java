/*
 * Implemented by the app; both values are read again on every request.
 */
package com.melneza.retrofithttp;

/** Per-request values that UrlCommonParamsInterceptor adds to every URL. */
public interface ConfigInterface {
    String getYId();

    String getUserId();
}
