/*
 * Wraps a single OkHttpClient with 10-second connect, read and write timeouts and an interceptor
 * that attaches the stored cookie to every request sent through it. The async GET, POST, PUT and
 * DELETE methods build a request and enqueue it with a ResultCallback, which OkHttp invokes on its
 * own thread. getSyn runs the call on the caller's thread but reports through the same callback
 * methods. GET parameters become the query string via buildGetUrl, while the other verbs send the
 * given string as a JSON body. The constructor is private, so callers reach these methods through
 * getInstance.
 */
package com.meldero.am.tws.net;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {

    private static OkHttpManager sInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * Starts empty, in which case each request still carries a cookie header with an empty value.
     */
    private static String mCookie = "";

    private OkHttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor());

        mOkHttpClient = builder.build();
    }

    /**
     * The outer check skips locking once the client exists; the inner check stops two threads that
     * both passed the outer check from each building a client.
     */
    public static OkHttpManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads mCookie when each request passes through, so a new cookie value applies to every later
     * request without rebuilding the client.
     */
    class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder original = chain.request().newBuilder();
            // addHeader appends rather than replaces, so a request that already has a cookie
            // header is sent with both values.
            original.addHeader("cookie", mCookie);
            return chain.proceed(original.build());
        }
    }

    /**
     * Get异步请求
     */
    public void getAsyn(String url, HashMap<String, String> params, ResultCallback callback) {
        url = checkUrl(url);
        url = buildGetUrl(url, params);
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Goes through sInstance's client, which is the one carrying the timeouts and the cookie
        // interceptor.
        Call call = sInstance.mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }


    /**
     * post异步请求
     */
    public void postAsyn(String url, String params, ResultCallback callback) {
        url = checkUrl(url);
        RequestBody body = FormBody.create(MediaType.parse("application/json"), params);
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(body)
                .build();
        Call call = sInstance.mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Put异步请求
     */
    public void putAsyn(String url, String params, ResultCallback callback) {
        url = checkUrl(url);
        RequestBody body = FormBody.create(MediaType.parse("application/json"), params);
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .put(body)
                .build();
        Call call = sInstance.mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * post同步请求带表单参数
     */
    public void postSyn() {
        // Builds a separate client without the timeouts or cookie interceptor, and execute blocks
        // the calling thread until the response arrives, so this must not run on Android's main
        // thread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("键", "值")
                .add("键", "值")
                .build();
        final Request request = new Request.Builder()
                .url("https://www.baidu.com/")
                .post(body)
                .addHeader("content-type", "application/json;charset:utf-8")
                .build();
        Call mCall = mOkHttpClient.newCall(request);
        try {
            Response response = mCall.execute();
            System.out.println(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get请求参数构造
     */
    public static String buildGetUrl(String url, HashMap<String, String> params) {
        // Example: params {q: "a b"} gives url + "?q=a+b", because URLEncoder turns a space into a
        // plus sign. Pairs follow HashMap iteration order, not insertion order, and keys are not
        // encoded. Null params return the url unchanged, an empty map returns url + "?", and a
        // pair whose value fails to encode, such as a null value, is dropped.
        if (params != null) {
            StringBuilder paramBuilder = new StringBuilder();
            int paramIndex = 0;
            for (String keyName : params.keySet()) {
                if (paramIndex > 0) {
                    paramBuilder.append("&");
                }
                try {
                    paramBuilder.append(String.format("%s=%s", keyName, URLEncoder.encode(params.get(keyName), "utf-8")));
                } catch (Exception e) {

                }
                paramIndex++;
            }
            String paramStr = paramBuilder.toString();
            url = String.format("%s?%s", url, paramStr);
        }
        return url;
    }

    /**
     * 同步GET
     **/
    public void getSyn(String url, HashMap<String, String> params, ResultCallback callback) {

        // Blocks the caller. An IOException goes to onFailure and returns, otherwise onResponse
        // runs before the finally block closes the response, so the callback must read the body
        // inside onResponse.
        url = buildGetUrl(url, params);
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = sInstance.mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(call, e);
            return;
        }
        try {
            callback.onResponse(call, response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            response.close();
        }
    }

    /**
     * Delete异步请求
     */
    public void deleteAsyn(String url, String params, ResultCallback callback) {
        url = checkUrl(url);
        RequestBody body = FormBody.create(MediaType.parse("application/json"), params);
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .delete(body)
                .build();

        Call call = sInstance.mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * url路径检测
     */
    private String checkUrl(String url) {
        // Returns the url unchanged.
        return url;
    }
}
