package com.jalnenor.dnote.utils;

import android.os.Handler;
import android.os.Looper;

import com.jalnenor.dnote.BuildConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the portal (BuildConfig.DOWNLOAD_URL), made on first use. Callbacks run on the
 * main thread, where the screens that enqueue calls touch their views.
 */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = create(BuildConfig.DOWNLOAD_URL);
        }
        return retrofit;
    }

    /** A Retrofit with the Gson converter on baseUrl, answering on the main thread. */
    public static Retrofit create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
    }
}
