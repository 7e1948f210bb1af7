/*
 * Declares a Retrofit GET of the path api/4/themes, resolved against the client's base URL and
 * delivered as an RxJava Observable of NewsBean.
 */
package com.meldero.am.tws.retrofitinterface;

import com.meldero.am.tws.bean.NewsBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

// 定义所有URL里面“?”前的部分
public interface RetrofitInterface {

    @GET("api/4/themes")
    Observable<NewsBean> getNewsData();
}
