package com.meldero.am.tws.bean;

/**
 * RetrofitInterface.getNewsData 的返回类型；没有代码读取它的字段。
 */
public class NewsBean {
}
