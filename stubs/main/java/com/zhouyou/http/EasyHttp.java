/*
 * Stand-in for RxEasyHttp's EasyHttp (com.zhouyou.http), a library no registry here serves. It
 * keeps the app-wide settings in the served Retrofit and OkHttp builders it wraps: the base URL in
 * Retrofit's (with Gson and RxJava 2), and with debug on, an interceptor that logs each request
 * and its answer under the given tag.
 */
package com.zhouyou.http;

import android.app.Application;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class EasyHttp {
    private static Application sContext;
    private static volatile EasyHttp sInstance;

    private final OkHttpClient.Builder mOkHttpClientBuilder = new OkHttpClient.Builder();
    private final Retrofit.Builder mRetrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    private EasyHttp() {
    }

    public static void init(Application app) {
        synchronized (EasyHttp.class) {
            sContext = app;
            sInstance = null;
        }
    }

    public static EasyHttp getInstance() {
        if (sContext == null) {
            throw new ExceptionInInitializerError("EasyHttp.init(Application) must be called before getInstance()");
        }
        if (sInstance == null) {
            synchronized (EasyHttp.class) {
                if (sInstance == null) {
                    sInstance = new EasyHttp();
                }
            }
        }
        return sInstance;
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        mRetrofitBuilder.baseUrl(baseUrl);
        return this;
    }

    public EasyHttp debug(final String tag, boolean isPrintException) {
        if (isPrintException) {
            mOkHttpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Log.d(tag, "--> " + request.method() + " " + request.url());
                    Response response = chain.proceed(request);
                    Log.d(tag, "<-- " + response.code() + " " + request.url());
                    return response;
                }
            });
        }
        return this;
    }
}
