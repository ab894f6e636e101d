/*
 * Installs one process-wide cookie manager that accepts every cookie and, with no store given,
 * keeps them in its default in-memory store.
 */
package com.melneza.retrofithttp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class CookieUtils {
    private static final CookieManager COOKIE_MANAGER = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /** Keeps the cookies servers set, for the app's HTTP requests. */
    public static void init() {
        CookieHandler.setDefault(COOKIE_MANAGER);
    }
}
