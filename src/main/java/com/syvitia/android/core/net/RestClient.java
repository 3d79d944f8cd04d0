/*
 * Holds one Retrofit-built ApiService for a server base; getService and getCURR_URL return null
 * until init has run.
 */
package com.syvitia.android.core.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the community server.
 */
public class RestClient {
    private String CURR_URL;
    private ApiService service;

    public void init(String baseUrl) {
        CURR_URL = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        // Retrofit needs a base that ends in "/", so the slash is added back here.
        service = new Retrofit.Builder()
                .baseUrl(CURR_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /** The server base without a trailing slash. */
    public String getCURR_URL() {
        return CURR_URL;
    }

    public ApiService getService() {
        return service;
    }
}
