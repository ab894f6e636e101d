package com.melneza.retrofithttp.model;

import java.util.LinkedHashMap;

/** URL parameters sent with every request. */
public class HttpParams extends LinkedHashMap<String, String> {
}
