/*
 * Holds one eagerly built OkHttpClient with 15-second connect and read timeouts, reached through a
 * singleton whose private constructor prevents other instances; every getClient() call returns
 * that same client.
 */
package com.pelsavio.speed.bucket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static final HttpClientHolder instance = new HttpClientHolder();

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();

    public static HttpClientHolder getInstance() {
        return instance;
    }

    private HttpClientHolder() {
    }

    public OkHttpClient getClient() {
        return client;
    }
}
