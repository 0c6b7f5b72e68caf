package com.jalnenor.dnote.Retrofit;

import com.jalnenor.dnote.BuildConfig;
import com.jalnenor.dnote.utils.RetrofitClient;

import retrofit2.Retrofit;

/**
 * One Retrofit for the parent API (BuildConfig.PARENT_BASE_URL), made on first use.
 */
public class ParentAPI {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = RetrofitClient.create(BuildConfig.PARENT_BASE_URL);
        }
        return retrofit;
    }
}
