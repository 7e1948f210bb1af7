/*
 * Adapts OkHttp's Callback to a typed callback. At construction it captures the type argument T of
 * the concrete subclass, and on a successful response it parses the body with Gson into T.
 * Failures are reduced to a message string passed to onFailure(String). A subclass must therefore
 * be declared with a concrete type argument, for example as an anonymous new
 * ResultCallback<SomeBean>() {...}.
 */
package com.meldero.am.tws.net;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResultCallback<T> implements Callback {

    /**
     * Does nothing by default; subclasses override it to see errors from both the transport and
     * non-2xx responses.
     */
    public void onFailure(String errMsg) {

    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (null != e) {
            onFailure(e.toString());
        } else {
            onFailure("");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A 2xx body that fails to parse is not treated as a failure: onResponse(T) receives null
        // instead.
        if (null != response && response.isSuccessful()) {
            T o = null;
            try {
                o = mGson.fromJson(response.body().string(), mType);
            }catch (Exception e){

            }
            onResponse(o);
        } else {
            if(null == response) {
                onFailure("request fail， response is null");
            }else{
                // The status code stays readable after close, so the message still reports it, for
                // example "request fail on code = 404".
                response.close();
                onFailure("request fail on code = " + response.code());
            }
        }
    }

    private Gson mGson;
    private Type mType;

    public ResultCallback() {
        mGson = new Gson();
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * For an anonymous new ResultCallback<SomeBean>() {}, the generic superclass is
     * ResultCallback<SomeBean>, so this returns SomeBean. A subclass declared without a type
     * argument has a plain Class as its superclass and fails construction with a RuntimeException.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * @param response 解析后的响应，解析失败时为 null
     */
    public abstract void onResponse(T response);
}
