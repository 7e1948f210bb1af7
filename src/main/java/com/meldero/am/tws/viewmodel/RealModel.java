/*
 * Returns a fixed string; no request is made.
 */
package com.meldero.am.tws.viewmodel;

/**
 * 实际的模块，可以用来请求网络数据
 */
public class RealModel {

    // 模拟请求网络
    public String loadDataFromNet() {
        return "this data from net";
    }
}
